/*
 * Launches white boxes upward from a row of spawn points, one per spectrum band, while sweeping
 * them sideways so the spectrum trails away as a moving cloud. InitOGL fills a fixed pool of 500
 * box models. Each DrawFrameOGL first advances and ages the active boxes, returning expired ones
 * to the pool. It then takes up to one box per band and launches it at a speed set by that band,
 * and finally draws every active box. The two lists only trade boxes, so their combined size stays
 * 500.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Vector3f;

import nils.engine5000.BaseModel;
import nils.engine5000.Camera;
import nils.engine5000.FrameBuffer;
import nils.engine5000.OpenGLhelper;
import nils.engine5000.PointLight;

public class VIS_3D_ShootingFreqSpectrum implements IVisualiser
{

	// Context
	private Context m_Context;

	private int m_Width;
	private int m_Height;
	
	//Particle system params
	
	protected class BallWrapper{
		public float m_age;
		public BaseModel m_BallModel;
		public Vector3f m_direction;
		public float m_speed;
	}
	
	/**
	 * No boxes are created after InitOGL. At 20 launches a frame the pool empties after 25 frames,
	 * and from then on new boxes appear only as old ones expire.
	 */
	private int m_pool_size = 500;

	protected ArrayList<BallWrapper> m_ball_pool;
	protected ArrayList<BallWrapper> m_active_balls;

	/**
	 * Both values are multiplied by dt, so they act per second. Boxes drift 17 units per second
	 * toward negative x, and a launch speed of 40 falls to zero after about 2.35 seconds, just
	 * inside the 2.5 second age limit.
	 */
	private float m_per_frame_x_move = 17.0f;
	private float m_max_age = 2.5f;
	private float m_drag = 17;
	private float m_peak_multiplier = 40;
	
	//Audio input source
	private ISoundRecorder m_AudioSource=null;
	
	protected BitmapHelperOGL m_BitmapHelperOGL=null;	
	
	protected BaseModel m_BallModel;	

	protected Camera m_Camera;	
	protected PointLight m_Light;
	

	/**
	 * Scratch vectors shared by movePreviousParticles and addNewParticles so that no Vector3f is
	 * allocated per box.
	 */
	protected Vector3f global_old_pos = new Vector3f();	
	protected Vector3f global_direction = new Vector3f();
	private int num_fft_values = 20;
	/**
	 * num_fft_values is declared above this line, so it already holds 20 when the array is
	 * created.
	 */
	private float[] m_SmallFFT = new float[num_fft_values]; //This array downsamples to interesting freqs
	
	public VIS_3D_ShootingFreqSpectrum()
	{
		m_BitmapHelperOGL=null;
		m_Camera=new Camera();
		m_Light=new PointLight();
	}		

    //InitOGL() - Init OpenGL for first use, set state params etc etc
	public void InitOGL(int width, int height, ISoundRecorder sound_source, Context context,BitmapHelperOGL bitmaphelper,MainActivity mainactivity)
	{
			m_BitmapHelperOGL=bitmaphelper;
		 
			m_Context=context;
	        m_AudioSource=sound_source;
	        
			m_Width=width;
			m_Height=height;	
			
						
			//Default camera
			float screenAspectRatio = (float)m_Width/(float)m_Height;
			m_Camera=new Camera();
			m_Camera.CreatePerspectiveProjectionFOVX(90f,screenAspectRatio, 0.1f, 50.0f);
			m_Camera.SetFromLookat(new Vector3f(6f,5f,2f),new Vector3f(4f,4f,0f),new Vector3f(0f,1f,0f));
			
			//Default light
			m_Light=new PointLight();
			m_Light.m_Position.set(10f,10f,10f);
			m_Light.m_Ambient=0f;
			m_Light.m_Color.set(1.0f,1.0f,1.0f);
			m_Light.m_FalloffDistance=1000f;

			CreateBallPool(m_pool_size);
	}//InitOGL()


	protected void CreateBallPool(int count){
		m_ball_pool = new ArrayList<BallWrapper>();
		m_active_balls = new ArrayList<BallWrapper>();

		for (int i = 0; i < count; i++) {
			BallWrapper ball = new BallWrapper();
			ball.m_age = 0.0f;
			ball.m_direction = new Vector3f(0.0f,0.0f,0.0f);
			ball.m_speed = 0.0f;
			ball.m_BallModel = BaseModel.CreateBox(1f,1f,1f,1.0f, 1.0f, new Vector3f(1f, 1f, 1f) );
			ball.m_BallModel.SetPosition(new Vector3f(0f, 0f, 0f));
			ball.m_BallModel.GetMaterialReference().m_bHasSpecular=false;
			ball.m_BallModel.GetMaterialReference().m_bLit=true;
			ball.m_BallModel.GetMaterialReference().m_bUseTexture=false;
			ball.m_BallModel.GetMaterialReference().m_bUseVertexColors=true;

			m_ball_pool.add(ball);
		}
	}

	//AllocateDataOGL() - OpenGL context bound, allocate data buffers & textures
	public void AllocateDataOGL(Application app)
	{
	}//AllocateDataOGL()
	
	//FreeDataOGL() - OpenGL context bound, deallocate data buffers & textures
	public void FreeDataOGL()
	{
	}//FreeDataOGL()	
	
	//DrawFrameOGL() - Draw frame using OpenGL
	public void DrawFrameOGL(FrameBuffer target_buffer, double dt)
	{
		//Set viewport to size of texture
		GLES20.glViewport(0,0,target_buffer.GetWidth(),target_buffer.GetHeight());

		//Render

			target_buffer.StartRenderingToMe();
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			
			GLES20.glDepthMask(true);
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
			
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);

			// Because boxes move before new ones are added, a box launched this frame is drawn at
			// its spawn point and only starts moving next frame.
			movePreviousParticles(dt);
			addNewParticles();

			renderParticles();
			
			target_buffer.StopRenderingToMe();
			
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			
			//Fetch any errors
			OpenGLhelper.checkGlError("End of 3D_ShootingFreqSpectrum frame",true,true);
	}//DrawFrameOGL()

	protected void renderParticles()
	{
		//Draw active balls
		for(int i=0; i <m_active_balls.size(); i++)
		{
			m_active_balls.get(i).m_BallModel.GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(5));
			m_active_balls.get(i).m_BallModel.Render(m_Camera, m_Light,null);
		}
	}

	protected void movePreviousParticles(double dt)
	{
		//Update active particle position
		float x_delta = ((float)dt*m_per_frame_x_move);

		// Removal goes through the iterator, which is what lets expired boxes leave the list while
		// it is being walked.
		Iterator< BallWrapper> it = m_active_balls.iterator();
		while (it.hasNext()) {
			BallWrapper ball = it.next();

			ball.m_BallModel.GetPosition(global_old_pos);
			{
				global_direction.set(ball.m_direction);
				global_direction.scale(ball.m_speed*(float)dt);
				global_direction.setX(global_direction.getX() - x_delta);

				global_old_pos.add(global_direction);
				ball.m_BallModel.SetPosition(global_old_pos);

				//Adjust speed decay
				ball.m_speed = MathHelper.clamp(ball.m_speed, 0.0f, ball.m_speed-m_drag*(float)dt);

				//Adjust age, return expired balls to the pool
				ball.m_age += (float)dt;
				// An expired box has still been moved this frame before it returns to the pool.
				if(ball.m_age > m_max_age){
					m_ball_pool.add(ball);
					it.remove();
				}

			}
		}
	}

	public void addNewParticles()
	{
		m_AudioSource.GetWaveData(false).UpdateFFT();

		//Only simulate if audio has initialized	
		if(m_AudioSource.GetWaveData(false).m_FftData!=null)
		{
			BallWrapper pooled_ball;
			float peak_speed;
			
			//Downsample the FFT to num_fft_values bands
			float downsample_scaler=(float)m_SmallFFT.length/(float)m_AudioSource.GetWaveData(false).m_FftData.capacity();
			for(int i=0;i<m_SmallFFT.length;i++)
			{
				m_SmallFFT[i]=0f;
			}
			for(int i=0;i<m_AudioSource.GetWaveData(false).m_FftData.capacity();i++)
			{
				//Square-root mapping gives low frequencies more bands
				int index=(int)(m_SmallFFT.length*(float)Math.pow((float)i/(float)m_AudioSource.GetWaveData(false).m_FftData.capacity(),0.5));
				m_SmallFFT[index]+=m_AudioSource.GetWaveData(false).m_FftData.get(i)*downsample_scaler;
			}



			for(int i=0; i<num_fft_values; i++)
			{
				// Example: a band of 0.03 gives the square root of 0.36, which is 0.6, and times
				// 40 that is a launch speed of 24.
				peak_speed = m_SmallFFT[i]*12f;
				peak_speed=(float)Math.pow(Math.abs(peak_speed),0.5);
				peak_speed=MathHelper.clamp(peak_speed,0f,1f);
				peak_speed = peak_speed * m_peak_multiplier;

				// Every band launches one box per frame, even a silent band at speed 0; a band is
				// skipped only when the pool is empty.
				if(!m_ball_pool.isEmpty())
				{
					pooled_ball = m_ball_pool.remove(0);
					// Band i spawns at z = -(20 - i), so the lowest band sits at -20 and the
					// highest at -1, all at x and y of 0.
					float z_position = -1.0f*(float)(num_fft_values - i);
					global_old_pos.set(0.0f, 0.0f, z_position);
					pooled_ball.m_BallModel.SetPosition(global_old_pos);

					pooled_ball.m_speed = peak_speed;
					pooled_ball.m_direction.set(0.0f, 1.0f, 0.0f);

					//reset age
					pooled_ball.m_age = 0.0f;

					m_active_balls.add(pooled_ball);
				}
			}
		}
	}
		
	//CloseOGL()
	public void CloseOGL()
	{
	}//CloseOGL()

	public void onTouch(MotionEvent event, int eventWidth, int eventHeight) {
	}

	public boolean canHandleDoubleScreenSize()
	{
		return true;
	}
}
