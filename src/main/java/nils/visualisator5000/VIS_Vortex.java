/*
 * Renders a circular oscilloscope over a fading feedback trail, adds random spots on beats, and
 * moves the line colour from m_LoVolumeColor toward m_HiVolumeColor as volume rises. The trail in
 * m_PrevFrame is warped, darkened and sprinkled with spots, then box-blurred into the target. The
 * scope is drawn on top, and the target is copied back into m_PrevFrame for the next frame.
 * InitOGL fills the two colour arrays that DrawFrameOGL reads and CloseOGL clears them, so InitOGL
 * has to run again before drawing after CloseOGL.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Vortex implements IVisualiser {

private ISoundRecorder m_AudioSource = null;
	
	private int m_Width, m_Height;
	
	private int[] m_HiVolumeColor = null;
	private int[] m_LoVolumeColor = null;
	
	private Context m_Context = null;
	
	private FrameBuffer m_PrevFrame = null;
	private FrameBuffer m_CurrentFrame = null;
	
	protected BitmapHelperOGL	m_BitmapHelperOGL = null;
	
	private float[] m_Color = new float[3];

	@Override
	public void onTouch(MotionEvent e, int w, int h) 
	{
	}

	public void InitOGL(int w, int h, ISoundRecorder audiosource,
			Context context, BitmapHelperOGL bitmapOGLHelper, MainActivity mainactivity) {
		
		m_BitmapHelperOGL = bitmapOGLHelper;
		m_AudioSource = audiosource;

		m_Width = w;
		m_Height = h;
		m_Context = context;
		
		m_HiVolumeColor = new int[3];
		m_LoVolumeColor = new int[3];

		// The colour endpoints are 0..255 integers, which DrawFrameOGL interpolates between and
		// then divides by 255.
		m_LoVolumeColor[0] = 35;
		m_LoVolumeColor[1] = 180;
		m_LoVolumeColor[2] = 86;
		
		m_HiVolumeColor[0] = 180;
		m_HiVolumeColor[1] = 255;
		m_HiVolumeColor[2] = 228;
	}

	
	public void AllocateDataOGL(Application application) {
		
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false); 
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		
		m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 0.0f, 0.0f, 0.0f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0.0f, 0.0f, 0.0f);
	}
	
	public void FreeDataOGL() {
		
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}

	@Override
	public boolean canHandleDoubleScreenSize() {
		return false;
	}

	public void DrawFrameOGL(FrameBuffer target, double dt) {
		
		// The point size that follows is 2 times the longest side over 120, clamped to 1..5. A
		// longest side of 180 gives 3, sides of 300 and above hit the cap of 5, and sides of 60
		// and below hit the floor of 1.
		GLES20.glViewport(0, 0, target.GetWidth(), target.GetHeight());
		
		// point size depending of framebuffer size
		float PointSize = MathHelper.clamp(2.0f * Math.max(target.GetWidth(), target.GetHeight()) / 120.0f , 1.0f, 5.0f);

		// feedback prev frame
		
		m_BitmapHelperOGL.Warp(m_PrevFrame, m_CurrentFrame, 4);
		m_BitmapHelperOGL.DarkenByFactor(m_CurrentFrame, m_PrevFrame, 240.0f / 255.0f);
		
		// render some particles on the prev frame
		
		m_PrevFrame.StartRenderingToMe();
		{
		// m_PrevFrame is sized from the stored width and height, which can differ from the target,
		// so the viewport is set to its own size while drawing into it.
		GLES20.glViewport(0, 0, m_PrevFrame.GetWidth(), m_PrevFrame.GetHeight());
		boolean beat_detected = m_AudioSource.GetWaveData(false).GetBeatDetected();
		// On a beat, 50 spots are drawn at half the scope's point size.
		if (beat_detected)
		{
			int r = 190;
			int g = 95;
			int b = 142;
			
			m_Color[0] = r / 255.0f;
			m_Color[1] = g / 255.0f;
			m_Color[2] = b / 255.0f;
			
			m_BitmapHelperOGL.DrawRandomSpots(m_Color, 50, PointSize / 2.0f);
		}
		}
		m_PrevFrame.StopRenderingToMe();
				
		// blur prev frame
		m_BitmapHelperOGL.BoxBlurTwoByTwo(m_PrevFrame, target);
		
		// draw lines on target
		
		float normalized_volume = m_AudioSource.GetWaveData(false).GetVolume();
		
		// Example: a volume of 0.25 gives a factor of 0.5 and the colour (107, 217, 157) after
		// truncation. A volume of 0.5 or more gives the high colour.
		float lerpfactor = MathHelper.clamp(2.0f * normalized_volume, 0.0f, 1.0f);
		
		int     r = (int)MathHelper.lerp(m_LoVolumeColor[0], m_HiVolumeColor[0], lerpfactor);
		int 	g = (int)MathHelper.lerp(m_LoVolumeColor[1], m_HiVolumeColor[1], lerpfactor);
		int     b = (int)MathHelper.lerp(m_LoVolumeColor[2], m_HiVolumeColor[2], lerpfactor);
		
		
		m_Color[0] = r / 255.0f;
		m_Color[1] = g / 255.0f;
		m_Color[2] = b / 255.0f;
		
		target.StartRenderingToMe();
		{
		m_BitmapHelperOGL.DrawCircularOscilloscope(target, m_Color, m_AudioSource.GetWaveData(false).m_WaveData, m_AudioSource.GetWaveData(false).m_WaveData.length, PointSize, 0.5f, 0.3f);
		}
		target.StopRenderingToMe();

		// keep the result as feedback for the next frame
		m_BitmapHelperOGL.CopyBuffer(target, m_PrevFrame);

	}

	public void CloseOGL() {
		
		m_HiVolumeColor = null;
		m_LoVolumeColor = null;
	}

}
