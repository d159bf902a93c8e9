/*
 * Draws a plasma straight into dest and keeps no buffers of its own. Its saturation drops to zero
 * on each detected beat and recovers over the following frames.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Plasma implements IVisualiser
{
	private ISoundRecorder m_AudioSource = null;
	
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	private int m_Width;
	private int m_Height;
	
	int m_Saturation = 255;
	
	public  VIS_Plasma()
	{
	}

	@Override
	public void onTouch(MotionEvent event, int eventWidth, int eventHeight) 
	{	
	}
	
	@Override
	public void InitOGL(int Width, int Height, ISoundRecorder AudioSource, final Context context, BitmapHelperOGL bth, MainActivity mainactivity)
	{
		m_BitmapHelperOGL = bth;
		m_AudioSource = AudioSource;
		m_Width = Width;
		m_Height = Height;
	}

	@Override
	public void AllocateDataOGL(Application app)
	{
	}

	@Override
	public void FreeDataOGL()
	{
	}

	@Override
	public void DrawFrameOGL(FrameBuffer dest, double TimeSinceLastFrame) 
	{
		if( m_AudioSource.GetWaveData(false).GetBeatDetected() == true ) 
			m_Saturation = 0;
		else
		{
			// Saturation recovers by 40 per frame, capped at 255: after a beat it goes 40, 80, and
			// so on up to 240, then reaches 255 on the seventh frame.
			m_Saturation += 40;
			if( m_Saturation > 255 )
				m_Saturation = 255;
		}
			
		// The integer saturation is handed over as a fraction in 0..1, alongside a fixed 0.01
		// increment.
		m_BitmapHelperOGL.DrawPlasma(dest, (float)m_Saturation / 255.0f, 0.01f);
	}

	@Override
	public void CloseOGL() 
	{
	}
	
	@Override
	public boolean canHandleDoubleScreenSize()
	{
		return false;
	}
}
