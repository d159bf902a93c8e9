/*
 * Draws a twenty-bar 3D spectrum analyser whose bars leave fading trails. InitOGL stores the
 * renderer, audio source and size, builds one rainbow-coloured box per bar and sets up the camera
 * and light. AllocateDataOGL then takes a pooled framebuffer for the previous frame, and
 * FreeDataOGL hands it back. Each DrawFrameOGL call folds the FFT into twenty slots, darkens the
 * previous frame into the target, draws the bars from an orbiting camera and copies the result
 * back as the next frame's history.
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

public class VIS_3DFFT2 implements IVisualiser{
	private ISoundRecorder		m_AudioSource = null;
	private float		m_Angle = 0.0f;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	protected BaseModel[] m_BarModels = new BaseModel[20];
	protected Camera m_Camera = new Camera();
	protected PointLight m_Light = new PointLight();
	protected float m_CameraAngle = 0.0f;
	private FrameBuffer m_PrevFrame = null;
	private Vector3f[] m_RainbowColors = new Vector3f[20];
	private int m_NumTimesRan = 0;
	private Context m_Context;
	private int m_Width, m_Height;
	private MainActivity m_MainActivity = null;
	protected Vector3f m_TmpVector = new Vector3f();
	/**
	 * FFT folded into one slot per bar, rebuilt from zero each frame.
	 */
	private float[] m_SmallFFT = new float[20];
	/**
	 * Peak-held bar heights; the start value of -10 lets the first real height win.
	 */
	private float[] m_PrevYvalues = new float[20];
	/**
	 * Peak-held bass level, kept within 0..0.6.
	 */
	private float m_PrevZsineValue = 0.0f;
	/**
	 * Scratch vectors for the camera, refilled each frame rather than allocated.
	 */
	private Vector3f position = new Vector3f();
	private Vector3f lookatPoint = new Vector3f();
	private Vector3f upVector = new Vector3f();
		
	@Override
	public void onTouch(MotionEvent event, int eventWidth, int eventHeight) {
	}

	@Override
	public void InitOGL(int width, int height, ISoundRecorder audioSource, Context context, BitmapHelperOGL bitmapHelper, MainActivity mainactivity) {		
		m_BitmapHelperOGL = bitmapHelper;
		m_MainActivity = mainactivity;
		m_Context = context;
		m_AudioSource = audioSource;
		m_Width = width;
		m_Height = height;
		
		int i;
		for(i=0;i<m_RainbowColors.length;i++){
			m_RainbowColors[i] = new Vector3f();
			// i/20 spans 0..0.95, so bar 0 is pure red and the colours run through the rainbow
			// towards magenta-red.
			RainbowGradient((float)i/(float)m_RainbowColors.length, m_RainbowColors[i]);
		}
		for(i=0;i<m_BarModels.length;i++){
			// Box 0.1 wide and deep and 1.0 tall, tinted through vertex colours.
			m_BarModels[i] = BaseModel.CreateBox(1 * 0.1f, 3.0f * 0.33333333f, 1 * 0.1f, 1.0f, 1.0f, m_RainbowColors[i]);
			// x = 0.05 + 0.12i - 1.2 puts bar 0 at -1.15 and bar 19 at 1.13, leaving a 0.02 gap
			// between 0.1-wide boxes.
			m_TmpVector.set(0.05f + (i * 0.120f) - 1.1999999f, 0.0f, 0.0f);
			m_BarModels[i].SetPosition(m_TmpVector);
			m_BarModels[i].GetMaterialReference().m_bHasSpecular = false;
			m_BarModels[i].GetMaterialReference().m_bLit = true;
			m_BarModels[i].GetMaterialReference().m_bUseTexture = false;
			m_BarModels[i].GetMaterialReference().m_bUseVertexColors = true;
			m_PrevYvalues[i] = -10.0f;
		}
				
		float fAspectRatio = (float)m_Width/(float)m_Height;
		m_Camera = new Camera();
		m_Camera.CreatePerspectiveProjectionFOVX(100.0f, fAspectRatio, 0.1f, 50.0f);
    	m_Camera.SetPosition(new Vector3f(0.0f, 0.2f, 1.3f));
		m_Light = new PointLight();
		m_Light.m_Position.set(0,3,1.0f);
		m_Light.m_Ambient = 0.5f;
		m_Light.m_Color.set(0.5f,0.5f,0.5f);
	}

	@Override
	public void AllocateDataOGL(Application application) {
		m_NumTimesRan++;
		
		try{
			m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
			m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 0.0f,0.0f,0.0f);
		}
		catch(OutOfMemoryError e){
			m_PrevFrame = null;
		}		
	}	
	
	@Override
	public void FreeDataOGL() {
		if(m_PrevFrame != null){
			m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
			m_PrevFrame = null;
		}
	}

	@Override
	public void DrawFrameOGL(FrameBuffer targetBuffer, double elapsed) {
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight());
		
		int i;
		for(i=0;i<m_BarModels.length;i++){
			m_BarModels[i].GetMaterialReference().SetShader( m_BitmapHelperOGL.GetShader(5) );
		}
		
		m_AudioSource.GetWaveData(false).UpdateFFT();
		// With no FFT data the frame returns before anything is drawn into the target.
		if(m_AudioSource.GetWaveData(false).m_FftData == null)
			return;

		// bin into a few slots
		float fStep = (float)m_SmallFFT.length / (float)m_AudioSource.GetWaveData(false).m_FftData.capacity();
		for(i=0;i<m_SmallFFT.length;i++)
			m_SmallFFT[i] = 0.0f;
		for(i=0;i<m_AudioSource.GetWaveData(false).m_FftData.capacity();i++){
            // A square-root mapping widens the low end: with N = 512, slot 0 gets only i = 0..1,
            // while slot 19 gets i = 462..511. Since i < N, the index stays below 20.
            int index = (int)((float)Math.pow((float)i/m_AudioSource.GetWaveData(false).m_FftData.capacity(),0.5)*m_SmallFFT.length);
            m_SmallFFT[index] += m_AudioSource.GetWaveData(false).m_FftData.get(i) * fStep;
		}	

		// Bass sub-band energy raised to 0.75, scaled by 1.7 and capped at 0.6.
		float fZsineValue = MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(1.0f, 160.0f), 0.75f) * 1.7f, 0.0f, 0.6f);
		// Rises at once, then falls by 1.0 per unit of elapsed.
		if(fZsineValue > m_PrevZsineValue)
			m_PrevZsineValue = fZsineValue;
		else{
			m_PrevZsineValue -= 1.00f*elapsed; // decay rate
			m_PrevZsineValue = MathHelper.clamp(m_PrevZsineValue, 0.0f, 0.6f);
		}
		
		if(m_PrevFrame != null){
			// The target starts as the darkened previous frame, so only depth is cleared below.
			m_BitmapHelperOGL.DarkenByFactorScaled(m_PrevFrame, targetBuffer, 0.9f, 0.95f, 0.95f);
			targetBuffer.StartRenderingToMe();
			
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glDepthMask(true);
			GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		}
		else{
			targetBuffer.StartRenderingToMe();
			
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			GLES20.glDepthMask(true);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		}
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		// Louder audio speeds the orbit. The step is multiplied by elapsed*30 so the speed does
		// not depend on frame rate.
		float fRotateSpeed = 0.01f + 0.02f*m_AudioSource.GetWaveData(false).GetVolume() * 6.0f;
		m_CameraAngle += fRotateSpeed * ((float)elapsed*30.0f);
		
		// Orbit of radius 1.5 in the xz plane, with height swinging ±0.8 at 1.2 times the rate.
		position.set((float)Math.sin(m_CameraAngle) * 1.5f, (float)Math.cos(m_CameraAngle*1.2f) * 0.8f, (float)Math.cos(m_CameraAngle) * 1.5f);
		lookatPoint.set(0.0f,0.0f,0.0f);
		upVector.set(0.0f,1.0f,0.0f);
		m_Camera.SetFromLookat(position, lookatPoint, upVector);
		// The light sits at the camera, so visible faces stay lit.
		m_Light.m_Position.set(position);
		
		for(i=0;i<m_BarModels.length;i++){
			float yvalue = m_SmallFFT[i] * 12.0f;
			// Square root of 12 times the slot, capped at 1, then scaled by 0.99. For example, a
			// slot of 0.03 gives 0.36, then 0.6, then 0.594.
			yvalue = MathHelper.clamp((float)Math.pow(Math.abs(yvalue), 0.5), 0.0f, 1.0f)*0.99f;
			
			if(yvalue > m_PrevYvalues[i])
				m_PrevYvalues[i] = yvalue;
			else{
				// Held bars sink by 0.5 per unit of elapsed and never go below zero.
				m_PrevYvalues[i] -= 0.50f*elapsed; // decay rate
				m_PrevYvalues[i] = MathHelper.clamp(m_PrevYvalues[i],0.0f,50.0f);
			}

			m_BarModels[i].GetPosition(m_TmpVector);
			m_TmpVector.y = -0.49f + (m_PrevYvalues[i]);
			// sin(i*0.5) times the bass level bends the row into a wave that moves with the bass.
			m_TmpVector.z = (float)Math.sin(i*0.5)*m_PrevZsineValue;
			m_BarModels[i].SetPosition(m_TmpVector);

			m_BarModels[i].Render(m_Camera, m_Light, null);
		}
		
		targetBuffer.StopRenderingToMe();
		
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		if(m_PrevFrame != null){
			// Copying after rendering stops keeps this frame as the next frame's trail.
			m_BitmapHelperOGL.CopyBuffer(targetBuffer, m_PrevFrame);
		}
				
		OpenGLhelper.checkGlError("End of 3DFFT2 frame", true, true);
	}
	
	@Override
	public void CloseOGL() {
	}

	@Override 
	public boolean canHandleDoubleScreenSize(){
		return true;
	}
	
	// maps a value (0..1 for the full spectrum) to a rainbow color
	protected void RainbowGradient(float distance, Vector3f colorOut){
		float maxdistance = 0.16666f;
		float r=0.0f, g=0.0f, b=0.0f;
		if(distance < -maxdistance){
			r=0.0f; g=0.0f; b=0.0f;
		} // do nothing
		else if(distance < 0){
			r = MathHelper.lerp(0.0f, 1.0f, ((distance+maxdistance)/maxdistance)); g=0.0f; b=0.0f;
		} 
		else if(distance < maxdistance){
			r = 1.0f; g = MathHelper.lerp(0.0f, 1.0f, (distance/maxdistance)); b=0.0f;
		} 
		else if(distance < 0.333333f){
			r = MathHelper.lerp(1.0f, 0.0f, ((distance-maxdistance)/maxdistance)); g = 1.0f; b = 0.0f;
		}
		else if(distance < 0.5f){
			r = 0.0f; g = 1.0f; b = MathHelper.lerp(0.0f, 1.0f, ((distance-0.333333f)/maxdistance));
		}
		else if(distance < 0.6666f){
			r = 0.0f; g = MathHelper.lerp(1.0f, 0.0f, ((distance-0.5f)/maxdistance)); b = 1.0f;
		}
		else if(distance < 0.83f){
			r = MathHelper.lerp(0.0f, 1.0f, ((distance-0.6666f)/maxdistance)); g = 0.0f; b = 1.0f; 
		}
		else if(distance < 1.0f){
			r = 1.0f; g = 0.0f; b = MathHelper.lerp(1.0f, 0.0f, ((distance-0.83f)/maxdistance)); 
		}
		else if(distance < 1.16666f){
			r = MathHelper.lerp(1.0f, 0.0f, ((distance-1.0f)/maxdistance)); g = 0.0f; b = 0.0f;
		}
		else{ // do nothing
			r=0.0f; g=0.0f; b=0.0f;
		}
		
		// The clamps catch small overshoots, such as 0.999 giving lerp(1,0,1.014) = -0.014, which
		// becomes 0.
		colorOut.x = MathHelper.clamp(r, 0.0f, 1.0f);
		colorOut.y = MathHelper.clamp(g, 0.0f, 1.0f);
		colorOut.z = MathHelper.clamp(b, 0.0f, 1.0f);
	}
}
