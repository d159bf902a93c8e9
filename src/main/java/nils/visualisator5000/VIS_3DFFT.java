/*
 * Draws a 3D spectrum: 20 textured bars stand on a lit checkerboard ground while a camera circles
 * them. InitOGL builds the models, the camera and the light once. DrawFrameOGL then updates the
 * FFT and folds its bins into 20 bands on a square-root scale. Each bar height follows a peak-hold
 * rule against its last value. The camera orbits faster as the volume rises. Rendering goes into
 * the target FrameBuffer, and culling and depth testing are switched off again afterwards. No
 * frame is drawn while the FFT data is null.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import javax.vecmath.Vector3f;

import nils.engine5000.BaseModel;
import nils.engine5000.Camera;
import nils.engine5000.FrameBuffer;
import nils.engine5000.OpenGLhelper;
import nils.engine5000.PointLight;
import nils.engine5000.Texture;

public class VIS_3DFFT implements IVisualiser {
	public void onTouch(MotionEvent event, int viewWidth, int viewHeight)
	{
		
	}	
	private ISoundRecorder m_AudioSource = null;
	private float m_Angle = 0;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	protected BaseModel[] m_BarModels = new BaseModel[20];
	protected BaseModel[] m_LineModels = new BaseModel[20];
	protected BaseModel m_GroundModel;

	
	protected Texture m_CheckerboardTexture;
	protected Texture m_CheckerboardEnvmapTexture;
	protected Camera m_Camera = new Camera();
	protected PointLight m_Light = new PointLight();
	protected float m_CameraAngle = 0;
	protected Vector3f m_TmpVector = new Vector3f();
	private Context m_Context;

	@Override
	public void InitOGL(int width, int height, ISoundRecorder audioSource, Context context, BitmapHelperOGL bitmapHelper, MainActivity mainactivity) {
		m_BitmapHelperOGL = bitmapHelper;
		m_Context = context;
		
		m_AudioSource = audioSource;
		m_Width = width;
		m_Height = height;
		
		for (int i = 0; i < 20; i++)
		{
			m_BarModels[i] = BaseModel.CreateBox(0.1f, 1.0f, 0.1f, 1.0f, 1.0f, new Vector3f(0.4f, 0.4f, 1.0f));
			// Bars are 0.1 wide and 0.12 apart, from x=-1.15 for i=0 to about 1.13 for i=19.
			m_TmpVector.set(0.05f + i * 0.12f - 1.1999999f, 0.0f, 0.0f);
			m_BarModels[i].SetPosition(m_TmpVector);
			m_BarModels[i].GetMaterialReference().m_bHasSpecular = false;
			m_BarModels[i].GetMaterialReference().m_bLit = false;
			m_BarModels[i].GetMaterialReference().m_bUseTexture = true;
			m_BarModels[i].GetMaterialReference().m_bUseVertexColors = false;
			// Starting far below any real height makes the first frame's value always replace it.
			m_PrevYvalues[i] = -10.0f;
		}

		
		m_GroundModel = BaseModel.CreateQuad(new Vector3f(-20, 0, -20), new Vector3f(-20,0,20), new Vector3f(20,0,20), new Vector3f(20,0,-20), 100, 100, new Vector3f(0.5f, 0.5f, 0.5f));
		m_GroundModel.SetPosition(new Vector3f(0, 0, 0));
		m_GroundModel.GetMaterialReference().m_bHasSpecular = false;
		m_GroundModel.GetMaterialReference().m_bLit = true;
		m_GroundModel.GetMaterialReference().m_bUseTexture = true;
		m_GroundModel.GetMaterialReference().m_bUseVertexColors = false;
		

		// The aspect ratio comes from the size passed to InitOGL, not from the target buffer used
		// when drawing.
		float aspectRatio = (float)(m_Width) / (float)(m_Height);
		m_Camera = new Camera();
		m_Camera.CreatePerspectiveProjectionFOVX(90.0f, aspectRatio, 0.1f, 50.0f);

		
		m_Camera.SetPosition(new Vector3f(0.0f, 0.2f, 1.3f));

		m_Light = new PointLight();
		m_Light.m_Position.set(0, 1, 0);
		m_Light.m_Ambient = 0.0f;
		m_Light.m_Color.set(1.0f, 1.0f, 1.0f);
		m_Light.m_FalloffDistance = 10.0f;
		
	}

	private int m_Width;
	private int m_Height;

	@Override
	public void AllocateDataOGL(Application application) {
		
	}

	@Override
	public void FreeDataOGL() {
		
	}
	private float[] m_SmallFFT = new float[20];
	private float[] m_PrevYvalues = new float[20];

	@Override
	public void DrawFrameOGL(FrameBuffer targetBuffer, double elapsed) {
		GLES20.glViewport(0,0,targetBuffer.GetWidth(), targetBuffer.GetHeight());
		
		
		
		// Textures and shaders are set again on every frame, just before use, and are not kept
		// from InitOGL.
		m_GroundModel.GetMaterialReference().m_Texture = m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.Checkerboard);
		m_GroundModel.GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(1));
		
		for (int i = 0; i < 20; i++)
		{
			m_BarModels[i].GetMaterialReference().m_Texture = m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.CheckerboardEnvmap);
			m_BarModels[i].GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(8));
		}
		
		
        int iSmallIndex;
        
        // UpdateFFT must run before m_FftData is read; every later GetWaveData(false) call reads
        // the same updated data.
        m_AudioSource.GetWaveData(false).UpdateFFT();
		if (m_AudioSource.GetWaveData(false).m_FftData != null)
		{
			// Each bin is weighted by 20/N, so a flat spectrum of N bins still sums to about the
			// same scale across all bars.
			float smallIndexIncrement = (float)(m_SmallFFT.length) / (float)(m_AudioSource.GetWaveData(false).m_FftData.capacity());

				

				for (int i = 0; i < m_SmallFFT.length; i++)
				{
					m_SmallFFT[i] = 0.0f;
				}
				for (int i = 0; i < m_AudioSource.GetWaveData(false).m_FftData.capacity(); i++)
				{
					// Square-root mapping gives the low frequencies more bars
					iSmallIndex = (int) ( (float)Math.pow((float)i / m_AudioSource.GetWaveData(false).m_FftData.capacity(), 0.5)  * m_SmallFFT.length);
					m_SmallFFT[iSmallIndex] += m_AudioSource.GetWaveData(false).m_FftData.get(i) * smallIndexIncrement;

				}


				targetBuffer.StartRenderingToMe();
				
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			    GLES20.glDepthMask(true);
			    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			    GLES20.glEnable(GLES20.GL_CULL_FACE);
			    GLES20.glEnable(GLES20.GL_DEPTH_TEST);	
			    
			    //  Update
			    {
			    	// At 30 fps (elapsed about 1/30) and silence, the angle grows by 0.01 per
			    	// frame; full volume adds 0.12 more.
			    	m_CameraAngle += (0.01f + 0.02f * m_AudioSource.GetWaveData(false).GetVolume() * 6) * ((float)elapsed * 30);
			    	
			    	// The camera swings from -0.7 to 0.7 in x and from 0.2 to 1.0 in height, at a
			    	// fixed z of 1.3, looking at (0, 0, -0.5).
			    	position.set((float)Math.sin(m_CameraAngle) * 0.7f, (float)Math.cos(m_CameraAngle * 1.2f) * 0.4f + 0.6f, 1.3f);
					lookatPoint.set(0.0f, 0.0f, -0.5f);
					upVector.set(0.0f, 1.0f, 0.0f);
					m_Camera.SetFromLookat(position, lookatPoint, upVector);
			    }
				
			    m_GroundModel.Render(m_Camera, m_Light, null);

			    
			    
			    for (int i = 0; i < 20; i++)
				{
			    	float y = m_SmallFFT[i] * 12.0f;
			    	// A square root lifts quiet bands, and the result is capped just under 1: a
			    	// band value of 0.03 gives 0.36, whose root is 0.6, times 0.99 gives 0.594.
			    	y = MathHelper.clamp((float)Math.pow(Math.abs(y), 0.5), 0.0f, 1.0f) * 0.99f;		    	
			    	// Peak hold: a bar jumps up at once but falls at 0.5 units per second and
			    	// never goes below 0.
			    	if (y > m_PrevYvalues[i])
			    		m_PrevYvalues[i] = y;		    		
					else
					{
						m_PrevYvalues[i] -= (0.5f * elapsed);
						m_PrevYvalues[i] = MathHelper.clamp(m_PrevYvalues[i], 0.0f, 50.0f);
					} 
			    	m_BarModels[i].GetPosition(m_TmpVector);
			    	// A bar with zero height sits at y=-0.49, and the band height raises it from
			    	// there.
			    	m_TmpVector.y = -0.49f + m_PrevYvalues[i];
					m_BarModels[i].SetPosition(m_TmpVector);
			    	
					m_BarModels[i].Render(m_Camera, m_Light, null);
				}
			    
			    targetBuffer.StopRenderingToMe();

			    
			    
			    // Culling and depth testing are switched back off so that later drawing in the
			    // same GL context starts without them.
			    GLES20.glDisable(GLES20.GL_CULL_FACE);
			    GLES20.glDisable(GLES20.GL_DEPTH_TEST);	
			    
				OpenGLhelper.checkGlError("End of 3DFFT frame", true, true);
				

		}		
	}
	/**
	 * Scratch vectors for the camera lookat, kept as fields and reused on every frame instead of
	 * being created each time.
	 */
	private Vector3f position = new Vector3f();
	private Vector3f lookatPoint = new Vector3f();
	private Vector3f upVector = new Vector3f();

	
	@Override
	public void CloseOGL() {
		
	}


	/**
	 * Reports that this visualiser can handle the doubled screen size.
	 */
	@Override
	public boolean canHandleDoubleScreenSize() {
		return true;
	}
}
