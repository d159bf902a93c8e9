/*
 * Drives six textured cubes from the audio spectrum inside a box of fixed physics bodies, drawn
 * over an oscilloscope trace. InitOGL builds the models, camera and light. AllocateDataOGL then
 * creates the physics world, registers ground, walls and cubes, and keeps one handle per cube;
 * FreeDataOGL tears that world down. Each DrawFrameOGL folds the FFT into one band per cube and
 * turns a rising band into an upward kick and a spin on that cube. It then steps the simulation,
 * copies body transforms back into the models and renders them. The walls take part only in the
 * physics, since only the ground and the cubes are drawn.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.util.Random;

import javax.vecmath.Vector3f;

import nils.engine5000.BaseModel;
import nils.engine5000.Camera;
import nils.engine5000.FrameBuffer;
import nils.engine5000.OpenGLhelper;
import nils.engine5000.PhysicsManager;
import nils.engine5000.PointLight;

public class VIS_3D_BouncingCubes implements IVisualiser
{

	// Context
	private Context m_Context;

	private int m_Width;
	private int m_Height;
	
	//Audio input source
	private ISoundRecorder m_AudioSource=null;
	
	protected BitmapHelperOGL m_BitmapHelperOGL=null;	
	protected BaseModel[] m_CubeModels;
	/**
	 * Parallel to m_CubeModels: the model at index i belongs to the physics body whose handle is
	 * stored at index i, and UpdateCubesFromPhysics relies on that pairing.
	 */
	protected int[] m_CubeHandles;
	/**
	 * The colour cases in InitOGL and the textures Blocks_A to Blocks_F in DrawFrameOGL cover exactly six
	 * cubes, so changing this count means extending both.
	 */
	protected static final int m_NumCubes=6;
	protected Camera m_Camera;	
	protected PointLight m_Light;
	protected PhysicsManager m_PhysicsManager;
	
	/**
	 * Raised only by cube 0's kicks and lowered by 0.75 per second in DrawFrameOGL, never below 0,
	 * while the angle advances by 150 per second.
	 */
	protected float m_CameraShakeAmplitude;
	protected float m_CameraShakeAngle;
	
	protected BaseModel m_GroundModel;
	protected BaseModel m_LeftWallModel;
	protected BaseModel m_RightWallModel;
	protected BaseModel m_BackWallModel;	
	protected BaseModel m_FrontWallModel;	
	protected BaseModel m_CeilingModel;
	
	/**
	 * Scratch vector reused for colours, positions and impulses so nothing is allocated per frame;
	 * its value only holds right after it is set.
	 */
	protected Vector3f m_TmpVector;
	
	/**
	 * A cube is kicked only when its new impulse beats its remembered peak by this margin. The
	 * scale caps impulses at 0.8, because they are clamped to 1 before scaling.
	 */
	protected static final float m_ImpulseEpsilon=0.2f;
	protected static final float m_ImpulseScale=0.8f;
	
	private float[] m_SmallFFT;
	/**
	 * Remembered peak per cube: set to 0 in AllocateDataOGL, raised on each kick, otherwise
	 * decayed by 0.5 per second and kept at 0 or above.
	 */
	private float[] m_PreviousImpulses;
	
	private Random m_Random;
	
	public VIS_3D_BouncingCubes()
	{
		m_BitmapHelperOGL=null;
		m_CubeModels=new BaseModel[m_NumCubes];
		m_CubeHandles=new int[m_NumCubes];
		m_Camera=new Camera();
		m_Light=new PointLight();
		m_PhysicsManager=null;
		m_TmpVector=new Vector3f();
		m_SmallFFT=new float[m_NumCubes]; //The FFT is downsampled to one band per cube
		m_PreviousImpulses=new float[m_NumCubes];
		m_Random=new Random();
		
		m_CameraShakeAmplitude=0f;
		m_CameraShakeAngle=0f;
	}		

    //InitOGL() - Init OpenGL for first use, set state params etc etc
	public void InitOGL(int width, int height, ISoundRecorder sound_source, Context context,BitmapHelperOGL bitmaphelper,MainActivity mainactivity)
	{
			m_BitmapHelperOGL=bitmaphelper;
		 
			m_Context=context;
	        m_AudioSource=sound_source;
	        
			m_Width=width;
			m_Height=height;	
			
			//Create the cube models
			for(int i=0;i<m_NumCubes;i++)
			{
				m_TmpVector.set(1f,1f,1f);
				if(i==0) m_TmpVector.set(237f/255f,235f/255f,72f/255f);
				if(i==1) m_TmpVector.set(245f/255f,145f/255f,249f/255f);
				if(i==2) m_TmpVector.set(145f/255f,238f/255f,249f/255f);
				if(i==3) m_TmpVector.set(249f/255f,179f/255f,145f/255f);
				if(i==4) m_TmpVector.set(136f/255f,251f/255f,144f/255f);
				if(i==5) m_TmpVector.set(250f/255f,156f/255f,156f/255f);
				m_CubeModels[i]=BaseModel.CreateBox(1f/3f,1f/3f,1f/3f,-1f,1f,m_TmpVector);
				// Spawn spots step by 0.21 along x, from -0.95 for cube 0 to 0.1 for cube 5, all
				// at height 1. AllocateDataOGL repeats this formula.
				m_TmpVector.set((i*0.21f)-0.95f,1f,0f);
				m_CubeModels[i].SetPosition(m_TmpVector);
				
				m_CubeModels[i].GetMaterialReference().m_bHasSpecular=false;
				m_CubeModels[i].GetMaterialReference().m_bLit=true;
				m_CubeModels[i].GetMaterialReference().m_bUseTexture=true;
				m_CubeModels[i].GetMaterialReference().m_bUseVertexColors=false;
			}
			
			//Ground
			m_GroundModel=BaseModel.CreateQuad(new Vector3f( -20f, 0f, -20f ), new Vector3f( -20f, 0f, 20f), new Vector3f(20f, 0f, 20f), new Vector3f(20f, 0f, -20f),100f, 100f, new Vector3f(0.2f, 0.8f, 0.2f));
			m_GroundModel.SetPosition(new Vector3f(0f, 0f, 0f));
			m_GroundModel.GetMaterialReference().m_bHasSpecular=false;
			m_GroundModel.GetMaterialReference().m_bLit=true;
			m_GroundModel.GetMaterialReference().m_bUseTexture=false;
			m_GroundModel.GetMaterialReference().m_bUseVertexColors=true;
			
			//Left wall
			m_LeftWallModel=BaseModel.CreateBox(10f,20f,20f, 100f, 100f, new Vector3f(0.8f, 0.2f, 0.2f));
			m_LeftWallModel.SetPosition(new Vector3f(-6f, 0f, 0f));
			m_LeftWallModel.GetMaterialReference().m_bHasSpecular=false;
			m_LeftWallModel.GetMaterialReference().m_bLit=true;
			m_LeftWallModel.GetMaterialReference().m_bUseTexture=false;
			m_LeftWallModel.GetMaterialReference().m_bUseVertexColors=true;
			
			//Right wall
			m_RightWallModel=BaseModel.CreateBox(10f,20f,20f,100f, 100f, new Vector3f(0.2f, 0.2f, 0.8f));
			m_RightWallModel.SetPosition(new Vector3f(6f, 0f, 0f));
			m_RightWallModel.GetMaterialReference().m_bHasSpecular=false;
			m_RightWallModel.GetMaterialReference().m_bLit=true;
			m_RightWallModel.GetMaterialReference().m_bUseTexture=false;
			m_RightWallModel.GetMaterialReference().m_bUseVertexColors=true;

			//Back wall
			m_BackWallModel=BaseModel.CreateBox(20f,20f,20f,100f, 100f, new Vector3f(0.8f, 0.8f, 0.8f));
			m_BackWallModel.SetPosition(new Vector3f(0f, 0f, -12f));
			m_BackWallModel.GetMaterialReference().m_bHasSpecular=false;
			m_BackWallModel.GetMaterialReference().m_bLit=true;
			m_BackWallModel.GetMaterialReference().m_bUseTexture=false;
			m_BackWallModel.GetMaterialReference().m_bUseVertexColors=true;

			//Front wall
			m_FrontWallModel=BaseModel.CreateBox(20f,20f,20f,100f, 100f, new Vector3f(0.8f, 0.8f, 0.8f));
			m_FrontWallModel.SetPosition(new Vector3f(0f, 0f, 11f));
			m_FrontWallModel.GetMaterialReference().m_bHasSpecular=false;
			m_FrontWallModel.GetMaterialReference().m_bLit=true;
			m_FrontWallModel.GetMaterialReference().m_bUseTexture=false;
			m_FrontWallModel.GetMaterialReference().m_bUseVertexColors=true;
			
			//Default camera
			float screenAspectRatio = (float)m_Width/(float)m_Height;
			m_Camera=new Camera();
			m_Camera.CreatePerspectiveProjectionFOVX(90f,screenAspectRatio, 0.1f, 50.0f);
			m_Camera.SetPosition(new Vector3f(0f,0.4f,1.3f));
			
			//Default light
			m_Light=new PointLight();
			m_Light.m_Position.set(0f,0.6f,2f);
			m_Light.m_Ambient=1f;
			m_Light.m_Color.set(0.4f,0.4f,0.4f);
			m_Light.m_FalloffDistance=100f;
	}//InitOGL()

	//AllocateDataOGL() - OpenGL context bound, allocate data buffers & textures
	public void AllocateDataOGL(Application app)
	{
		// The physics world exists only between AllocateDataOGL and FreeDataOGL, so DrawFrameOGL
		// must not run outside that span. InitOGL must run first, because it creates the models
		// added here.
		m_PhysicsManager = new PhysicsManager(app);
		m_PhysicsManager.CreatePhysicsWorld();
		
		// Ground and walls are added with mass 0 and the cubes with 0.1. Handles are kept only for
		// the cubes, which are the bodies later kicked and read back.
		m_PhysicsManager.AddRigidBodyBB_Handle(m_GroundModel,m_GroundModel,0f);
		m_PhysicsManager.AddRigidBodyBB_Handle(m_LeftWallModel,m_LeftWallModel,0f);
		m_PhysicsManager.AddRigidBodyBB_Handle(m_RightWallModel,m_RightWallModel,0f);
		m_PhysicsManager.AddRigidBodyBB_Handle(m_BackWallModel,m_BackWallModel,0f);
		m_PhysicsManager.AddRigidBodyBB_Handle(m_FrontWallModel,m_FrontWallModel,0f);
		
		for(int i=0;i<m_NumCubes;i++)
		{
			//Reset cube position
			m_TmpVector.set((i*0.21f)-0.95f,1f,0f);
			m_CubeModels[i].SetPosition(m_TmpVector);
			
			//Add cube to world
			m_CubeHandles[i]=m_PhysicsManager.AddRigidBodyBB_Handle(m_CubeModels[i],m_CubeModels[i],0.1f);
			m_PhysicsManager.SetRigidBodySleepingThresholds(m_CubeHandles[i],0.00001f, 0.00001f);
			
			m_PreviousImpulses[i]=0f;
		}
		
	}//AllocateDataOGL()
	
	//FreeDataOGL() - OpenGL context bound, deallocate data buffers & textures
	public void FreeDataOGL()
	{
		// The manager reference stays set after cleanup; the next AllocateDataOGL replaces it with
		// a new one.
		m_PhysicsManager.StopAndCleanup();
	}//FreeDataOGL()	
	
	//DrawFrameOGL() - Draw frame using OpenGL
	public void DrawFrameOGL(FrameBuffer target_buffer, double dt)
	{
		//Set viewport to size of texture
		GLES20.glViewport(0,0,target_buffer.GetWidth(),target_buffer.GetHeight());

		// Shaders and cube textures are fetched from the helper and assigned on every frame. The
		// cubes need a texture because their material has m_bUseTexture set.
		m_GroundModel.GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(5));
		m_LeftWallModel.GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(5));
		m_RightWallModel.GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(5));
		m_BackWallModel.GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(5));
		for(int i=0;i<m_NumCubes;i++)
		{
			m_CubeModels[i].GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(1));
		}

		m_CubeModels[0].GetMaterialReference().m_Texture=m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.Blocks_A);
		m_CubeModels[1].GetMaterialReference().m_Texture=m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.Blocks_B);
		m_CubeModels[2].GetMaterialReference().m_Texture=m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.Blocks_C);
		m_CubeModels[3].GetMaterialReference().m_Texture=m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.Blocks_D);
		m_CubeModels[4].GetMaterialReference().m_Texture=m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.Blocks_E);
		m_CubeModels[5].GetMaterialReference().m_Texture=m_BitmapHelperOGL.GetTexture(BitmapHelperOGL.Blocks_F);		
		
		// Refreshes the spectrum before m_FftData is read. While it stays null, the frame does
		// nothing, not even a clear of the target buffer.
		m_AudioSource.GetWaveData(false).UpdateFFT();
		
		//Only simulate if audio has initialized	
		if(m_AudioSource.GetWaveData(false).m_FftData!=null)
		{
			float impulse;
			
			//Only the first 75% of the FFT capacity is used
			int fftCapacity=m_AudioSource.GetWaveData(false).m_FftData.capacity()*75/100;
			
			//Downsample the FFT for the size of the cube array
			float downsample_scaler=(float)m_SmallFFT.length/(float)fftCapacity;
			for(int i=0;i<m_SmallFFT.length;i++)
			{
				m_SmallFFT[i]=0f;
			}
			for(int i=0;i<fftCapacity;i++)
			{
				//Square-root mapping gives low frequencies more bands
				int index=(int)(m_SmallFFT.length*(float)Math.pow((float)i/(float)fftCapacity,0.5));
				m_SmallFFT[index]+=m_AudioSource.GetWaveData(false).m_FftData.get(i)*downsample_scaler;
			}
			
			//Simulate cubes
			for(int i=0;i<m_NumCubes;i++)
			{
				// Example: a band of 0.03 gives 0.36, whose square root is 0.6, and times 0.8 that
				// is 0.48. With a previous peak of 0.2, this exceeds 0.4, so the cube is kicked
				// and 0.48 becomes its peak.
				impulse=m_SmallFFT[i]*12f;
				impulse=(float)Math.pow(Math.abs(impulse),0.5);
				impulse=MathHelper.clamp(impulse,0f,1f);
				//Adjust maximum power a bit
				impulse*=m_ImpulseScale;
								
				
				//Only add central force if we're higher than previous peak by a threshold
				if(impulse>m_PreviousImpulses[i]+m_ImpulseEpsilon)
				{
					//Update camera shake 
					float cameraShake=impulse*0.15f;
					// Only cube 0, the lowest band, drives the shake, and only upward here; at the
					// 0.8 maximum impulse the shake is 0.12.
					if(i==0 && m_CameraShakeAmplitude<cameraShake)
					{
						m_CameraShakeAmplitude=cameraShake;
					}
					m_PreviousImpulses[i]=impulse;
					
					//Upwards force
					m_TmpVector.set((m_Random.nextFloat()*0.05f)-0.025f,impulse,(m_Random.nextFloat()*0.05f)-0.025f );
					m_PhysicsManager.applyCentralImpulse(m_CubeHandles[i],m_TmpVector);
					
					//Random spin
					float spin=impulse*0.01f;
					// Each torque component lies between 0 and impulse times 0.01, so the spin is
					// non-negative on every axis.
					m_TmpVector.set(m_Random.nextFloat()*spin,m_Random.nextFloat()*spin,m_Random.nextFloat()*spin);
					m_PhysicsManager.applyTorqueImpulse(m_CubeHandles[i],m_TmpVector);
				}
				else
				{
					//Let the previous peak decay
					m_PreviousImpulses[i]-=0.5*dt;
				}
				
				//Reset
				if(m_PreviousImpulses[i]<0f) m_PreviousImpulses[i]=0f;
			}
			
			//Update the physics
			m_PhysicsManager.UpdateSimulation(dt);
			// Copying transforms after the step means the models drawn below show this frame's
			// simulated poses.
			UpdateCubesFromPhysics();
			
			m_CameraShakeAngle+=(float)(dt*150.0);			
			m_CameraShakeAmplitude-=(float)(dt*0.75);
			if(m_CameraShakeAmplitude<0f) m_CameraShakeAmplitude=0f;
						
			//Render
			target_buffer.StartRenderingToMe();
			GLES20.glClearColor(0.58f, 0.76f, 0.97f, 1.0f);
			// Depth writes must be on for glClear to reset depth. They are then turned off so the
			// oscilloscope leaves depth untouched and the ground and cubes draw over it.
			GLES20.glDepthMask(true);
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
			GLES20.glDepthMask(false);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			
			//Draw oscilloscope
			m_BitmapHelperOGL.DrawFatTexturedHorizCurvedOsc(
					target_buffer,
					m_AudioSource.GetWaveData(false).m_WaveData,
					0.2f,
					-0.5f,
					15.0f,
					m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.Rainbow)
					);
	
			GLES20.glDepthMask(true);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			
			//Draw ground
			m_GroundModel.Render(m_Camera, m_Light,null);
			//Draw cubes
			for(int i=0;i<m_NumCubes;i++)
			{
				m_CubeModels[i].Render(m_Camera, m_Light,null);
			}			
			
			target_buffer.StopRenderingToMe();
			
			// Culling and depth testing are switched off again so that later drawing starts with
			// them disabled.
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			
			//Fetch any errors
			OpenGLhelper.checkGlError("End of bouncing cube frame",true,true);
		}//If buffer initialized
	}//DrawFrameOGL()

	/**
	 * Writes each body's transform into the model's object-to-world transform reference, so it
	 * must run after UpdateSimulation and before Render.
	 */
	protected void UpdateCubesFromPhysics()
	{
		for(int i=0;i<m_NumCubes;i++)
		{
			m_PhysicsManager.GetUpdatedRigidBodyTransform_Handle(m_CubeHandles[i],m_CubeModels[i].GetObjectToWorldTransformReference());
		}
		
	}

		
	//CloseOGL()
	public void CloseOGL()
	{
	}//CloseOGL()

	/**
	 * Touch input is ignored.
	 */
	public void onTouch(MotionEvent event, int eventWidth, int eventHeight) {
	}

	public boolean canHandleDoubleScreenSize()
	{
		return true;
	}
}
