/*
 * Draws a row of audio-tinted points over a feedback trail, adds a sky gradient above it, and
 * rotates the composite into the target by an angle driven by bass energy and beats. Within each
 * frame, the warped trail plus points is copied into m_PrevBuffer, the sky is drawn into
 * m_CurrentBuffer, and the two are alpha-blended before ZoomRotate writes the target. Rotation
 * speed decays every frame but is pulled up to follow the bass level, and each detected beat
 * reverses the direction of rotation.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Terrain implements IVisualiser {
	
	private ISoundRecorder m_AudioSource = null;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	private int m_Width,m_Height;
	
	private FrameBuffer m_CurrentBuffer;
	private FrameBuffer m_PrevBuffer;
	private FrameBuffer m_GrayScaleBuffer;
	private Context m_Context;
	
	protected int	m_SkyBrightBitmapHandle;
	
	protected float m_RotationAngle = 0.0f;

	protected float m_AngleSpeed = 0.01f;
	
	protected float m_BassThreshold = 0;
	protected float m_AngleDirection = 1;
	
	protected int m_NumFramesSinceLastDirectionChange = 0;
	
	
	private float[] m_Color = new float[3];

	@Override
	public void onTouch(MotionEvent e, int w, int h) 
	{
	}

	public void InitOGL(int w, int h, ISoundRecorder audiosource,
			Context context, BitmapHelperOGL bitmapOGLHelper, MainActivity mainactivity) {
		
		m_BitmapHelperOGL = bitmapOGLHelper;
		m_Context = context;
		m_AudioSource = audiosource;
		
		m_Width = w;
		m_Height = h;

		BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
		bitmapoptions.inScaled = false;
	}
	
	public void AllocateDataOGL(Application application) {
		
		m_PrevBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false); 
		m_CurrentBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false); 
		m_GrayScaleBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false); 
		
		m_BitmapHelperOGL.FillBufferWithAlpha(m_PrevBuffer, 0.0f, 0.0f,0.0f, 0.0f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentBuffer, 0.0f, 0.0f, 0.0f);
		m_BitmapHelperOGL.FillBuffer(m_GrayScaleBuffer, 0.0f, 0.0f, 0.0f);
	}
	
	public void FreeDataOGL() {
		
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevBuffer);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentBuffer);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_GrayScaleBuffer);
		
	}

	@Override
	public boolean canHandleDoubleScreenSize() {
		return false;
	}

	public void DrawFrameOGL(FrameBuffer target, double dt) {

		m_SkyBrightBitmapHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.SkyBright);
		
		GLES20.glViewport(0, 0, target.GetWidth(), target.GetHeight());
		
		// 1st: Feedback the previous frame
		m_BitmapHelperOGL.Warp(m_PrevBuffer, m_CurrentBuffer, 7);

		m_CurrentBuffer.StartRenderingToMe();
		{
				
		m_Color[0] = 0.0f;
		m_Color[1] = 0.0f;
		m_Color[2] = 0.0f;
		
		// Caps the point count at the target width. For example, a width of 720 with 1024 samples
		// draws 720 points.
		int numpoints = Math.min(target.GetWidth(), m_AudioSource.GetWaveData(false).m_WaveData.length);
		m_BitmapHelperOGL.SetNumPointsToDraw(numpoints);
		
		for (int i=0; i<numpoints; i++)
		{
			// Red brightness scales with the absolute sample over the 16-bit range. A sample of
			// 16384 gives about 75/255, and silence gives 50/255.
			float red   = MathHelper.lerp(50.0f / 255.0f, 100.0f / 255.0f, Math.abs(m_AudioSource.GetWaveData(false).m_WaveData[i] / 32767.0f));
			
			// x runs from -1 at i=0 up to just below 1. With 720 points, the last one sits at
			// about 0.997.
			float x = -1.0f + ((float)i / (float)(numpoints)) * 2.0f;
			float y = -0.05f;
			m_BitmapHelperOGL.SetPointToDraw(i, x, y, 0.0f, red, 0.0f);
		}
		m_BitmapHelperOGL.DrawPointsWithSize(3.0f);
		
		}
		m_CurrentBuffer.StopRenderingToMe();

		m_BitmapHelperOGL.CopyBuffer(m_CurrentBuffer, m_PrevBuffer);
		
		// blend in the new stuff:
		
		// draw the bright sky gradient
		m_CurrentBuffer.StartRenderingToMe();
		{
		m_BitmapHelperOGL.DrawBitmap(m_SkyBrightBitmapHandle, -1.0f, -0.06f, 1.0f, 1.0f);
		}
		m_CurrentBuffer.StopRenderingToMe();
		
		// blend prev frame & current thing together
		m_BitmapHelperOGL.AlphaBlendFrame(m_PrevBuffer, m_CurrentBuffer);
		
		// The FFT is updated before the sub-band energy and beat queries, so both read this
		// frame's audio.
		m_AudioSource.GetWaveData(false).UpdateFFT();
		float bass_level = m_AudioSource.GetWaveData(false).GetEnergyInSubBand(1, 160);
		float bass_rotangle = bass_level * 0.5f;
		
		if (m_AngleSpeed > 0)
		{
			// Decays by 0.005 per frame, and the next check raises it to half the bass energy if
			// that is larger. For example, a speed of 0.03 with bass 0.04 becomes 0.025, and with
			// bass 0.1 it becomes 0.05.
			m_AngleSpeed -= 0.005f; 
		}
		
		if (m_AngleSpeed < bass_rotangle)
		{
			m_AngleSpeed = bass_rotangle;
		}
		
		if (m_BassThreshold > 0)
		{
			m_BassThreshold -= 0.001f;
		}
		
		boolean beat_detected = m_AudioSource.GetWaveData(false).GetBeatDetected();
		
		if (beat_detected)
		{
			// A beat reverses the rotation direction and restarts the frame count. m_BassThreshold
			// is reset to the current bass level here and otherwise decays by 0.001 per frame
			// while positive.
			m_BassThreshold = bass_level;
			m_AngleDirection = -m_AngleDirection;
			m_NumFramesSinceLastDirectionChange = 0;
		}
		else
		{
			m_NumFramesSinceLastDirectionChange++;
		}
		
		// The angle accumulates per frame, with no wrapping and no dt scaling.
		m_RotationAngle += m_AngleDirection * m_AngleSpeed;
		m_BitmapHelperOGL.ZoomRotate(m_CurrentBuffer, target, m_RotationAngle, 0.5f, 0.0f, 0.0f);
		
	}


	public void CloseOGL() {
		
	}

}
