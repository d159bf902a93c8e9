/*
 * Renders an audio-driven frame in stages. The trail kept in m_PrevBuffer is fed back and faded,
 * and a waveform line is drawn into it. Two sky bitmaps are drawn into the target, and the trail
 * is alpha-blended on top. The blended target is then copied into m_CurrentBuffer and, as
 * grayscale, into m_GrayScaleBuffer, and both feed a Phong pass that writes back into the target.
 * InitOGL must run before AllocateDataOGL, which sizes the three pooled buffers from the stored
 * width and height, and FreeDataOGL returns those same three buffers to the pool.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_SurfWave implements IVisualiser {
	
	private ISoundRecorder m_AudioSource = null;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	private int m_Width,m_Height;
	
	private FrameBuffer m_CurrentBuffer;
	private FrameBuffer m_PrevBuffer;
	private FrameBuffer m_GrayScaleBuffer;
	private Context m_Context;
	
	protected int	m_SkyDarkBitmapHandle;
	protected int	m_SkyBrightBitmapHandle;
	
	/**
	 * Phase of the moving light. It grows by 0.2 times the current volume on each frame, with no
	 * dt scaling, so its speed follows the frame rate.
	 */
	protected float m_LightAngle = 0;
	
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
		
		// m_PrevBuffer is also cleared to alpha 0 because it is the layer later alpha-blended over
		// the sky. The other two buffers only need black colour.
		m_BitmapHelperOGL.FillBufferWithAlpha(m_PrevBuffer, 0.0f, 0.0f, 0.0f, 0.0f);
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
		m_SkyDarkBitmapHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.SkyDark);
		
		GLES20.glViewport(0, 0, target.GetWidth(), target.GetHeight());
		
		// 1st: Feedback the previous frame
		m_BitmapHelperOGL.Warp(m_PrevBuffer, m_CurrentBuffer, 4);

		// Writes the faded result back into m_PrevBuffer, which carries the trail from frame to
		// frame. Only the fourth factor, 0.98, is below 1.
		m_BitmapHelperOGL.DarkenByFactorRGBAScaled(m_CurrentBuffer, m_PrevBuffer, 1.0f, 1.0f, 1.0f, 0.98f, 1.0f, 1.0f);
		
		// blend in the new stuff (2nd&3rd):
		
		// 2nd: draw the wave stuff 
		m_Color[0] = 0.2f;
		m_Color[1] = 0.4f;
		m_Color[2] = 0.6f;
		m_BitmapHelperOGL.DrawLineOsc(m_PrevBuffer, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, -0.4f, 1.0f);
				
		// 3rd: draw the mirrored sky bitmaps
		target.StartRenderingToMe();
		m_BitmapHelperOGL.DrawBitmap(m_SkyDarkBitmapHandle, -1.0f, 0, 1.0f, -1.0f);
		target.StopRenderingToMe();
		
		target.StartRenderingToMe();
		// Same extent as the dark sky except that the last argument is +1 instead of -1, which
		// gives the mirrored half.
		m_BitmapHelperOGL.DrawBitmap(m_SkyBrightBitmapHandle, -1.0f, 0, 1.0f, 1.0f);
		target.StopRenderingToMe();
		
		// 4th: blend 1st & 2nd&3rd together
		m_BitmapHelperOGL.AlphaBlendFrame(m_PrevBuffer, target);
		
		// 5th: copy result of 4th
		m_BitmapHelperOGL.CopyBuffer(target, m_CurrentBuffer);
		
		// 6th: copy result of 4th as grayscale
		m_BitmapHelperOGL.GrayScale(target, m_GrayScaleBuffer);
		
		// 7th: apply a nice PHONG shader:
		
		// animate the light source
		m_LightAngle += 0.1f * m_AudioSource.GetWaveData(false).GetVolume() * 2.0f;
		// Example: a volume of 0.5 adds 0.1 to the angle. The light X stays within 2.9..3.7 and Y
		// within 0.9..1.7, and the 1.2 factor makes Y cycle at a different rate from X.
		float LightPosX = 3.3f + (float)Math.sin(m_LightAngle) * 0.4f;
		float LightPosY = 1.3f + (float)Math.cos(m_LightAngle * 1.2f) * 0.4f;
		
		m_BitmapHelperOGL.PhongShade(m_CurrentBuffer, m_GrayScaleBuffer, target, LightPosX, LightPosY);

	}


	public void CloseOGL() {
		
	}

}
