/*
 * Produces a feedback effect whose warp parameters and oscilloscope colour all follow one slowly
 * advancing phase, m_ColorAngle, which speeds up with volume. Each frame, the previous image in
 * m_PrevBuffer is warped into the target and a coloured waveform is drawn. The result is blurred
 * back into m_PrevBuffer and copied to the target, and finally two white waveforms are drawn on
 * the target only. Because the white lines come after the blur, they show in the current frame but
 * never enter the feedback.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_VaryWarp implements IVisualiser {
	
	private ISoundRecorder m_AudioSource = null;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	private int m_Width,m_Height;
	
	private FrameBuffer m_CurrentBuffer;
	private FrameBuffer m_PrevBuffer;
	private Context m_Context;
	
	protected double m_ColorAngle = 5.287;
	
	private float[] m_Color = new float[3];
	
	private int numframes = 0;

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
		
		m_BitmapHelperOGL.FillBuffer(m_PrevBuffer, 0.0f, 0.0f, 0.0f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentBuffer, 0.0f, 0.0f, 0.0f);
	}
	
	public void FreeDataOGL() {
		
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevBuffer);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentBuffer);
		
	}

	@Override
	public boolean canHandleDoubleScreenSize() {
		return false;
	}

	public void DrawFrameOGL(FrameBuffer target, double dt) {

		GLES20.glViewport(0, 0, target.GetWidth(), target.GetHeight());
		
		m_AudioSource.GetWaveData(false).UpdateFFT();
		
		float volume = m_AudioSource.GetWaveData(false).GetVolume();
		// Maps volume into 0.1..1.0 so the phase never stops moving. For example, 0.4 gives 0.7,
		// and anything from 0.6 upward gives 1.0.
		volume = MathHelper.clamp(0.1f + 1.5f * volume, 0.1f, 1.0f);
		
		// Scales phase speed by elapsed time. A dt of 0.04 gives 1, and the angle then advances by
		// 0.01 times the volume factor.
		double frameScale = 25 * dt;
		
		m_ColorAngle += 0.01 * frameScale * volume;
		
		this.numframes++;
		
		// The counter resets on reaching 26, so the phase is logged on every 26th frame.
		if (this.numframes > 25)
		{
			Log.i("Visualisator5000", "m_ColorAngle = " + Double.toString(m_ColorAngle));
			numframes = 0;				
		}
		
		// The offsets lie in 0..1, the scales in 0.95..1.05, amountU in 0..1 and amountV in
		// 0..0.5. The differing multipliers keep these parameters out of step with each other.
		float offsetU = 0.5f * ((float)Math.sin(m_ColorAngle) + 1.0f);
		float offsetV = 0.5f * ((float)Math.cos(m_ColorAngle * 0.85) + 1.0f);
		
		float scaleU = 1.0f + 0.05f * (float)Math.sin(m_ColorAngle * 0.77);
		float scaleV = 1.0f + 0.05f * (float)Math.cos(m_ColorAngle * 0.9);
		
		float amountU = 0.5f + 0.5f * (float)Math.sin(m_ColorAngle * 1.3);
		float amountV = 0.25f + 0.25f * (float)Math.sin(m_ColorAngle * 0.5);
		
		// feedback the previous frame through the varying warp
		m_BitmapHelperOGL.VaryWarp(m_PrevBuffer, target, offsetU, offsetV, scaleU, scaleV, amountU, amountV);
		
		target.StartRenderingToMe();
		{
		float pointsize = 1;
		
		m_Color[0] = 0.5f * ((float)Math.sin(m_ColorAngle) + 1.0f) * volume;
		m_Color[1] = 0.5f * ((float)Math.sin((m_ColorAngle + 2) * 1.1f) + 1.0f) * volume;
		m_Color[2] = 0.5f * ((float)Math.sin((m_ColorAngle + 1) * 0.9f) + 1.0f) * volume;
		
		// Scales the colour to unit length, so that for example (0.3, 0.4, 0) becomes (0.6, 0.8,
		// 0).
		float length = (float)Math.sqrt(m_Color[0] * m_Color[0] + m_Color[1] * m_Color[1] + m_Color[2] * m_Color[2]);
		m_Color[0] /= length;
		m_Color[1] /= length;
		m_Color[2] /= length;
		
		m_BitmapHelperOGL.DrawLineOsc(target, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, 0.0f, pointsize);
		}
		target.StopRenderingToMe();
		
		// Blurs into m_PrevBuffer, so the blurred image is both the next frame's feedback source
		// and, after the copy, this frame's background.
		m_BitmapHelperOGL.BoxBlurThreeByThree(target, m_PrevBuffer);
		m_BitmapHelperOGL.CopyBuffer(m_PrevBuffer, target);

		// blend in the new stuff:
		
		target.StartRenderingToMe();
		{
		float pointsize = 1;
		m_Color[0] = 1.0f;
		m_Color[1] = 1.0f;
		m_Color[2] = 1.0f;
		m_BitmapHelperOGL.DrawLineOsc(target, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, -0.05f, pointsize);
		m_BitmapHelperOGL.DrawLineOsc(target, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, 0.05f, pointsize);
		}
		target.StopRenderingToMe();

	}


	public void CloseOGL() {
		
	}

}
