/*
 * Renders a fully saturated plasma into a pooled buffer, with its angle increment driven by
 * volume. It then writes that buffer to dest scaled per channel by the energy in three frequency
 * bands, so the colour balance follows the music. The buffer is taken at the stored size in
 * AllocateDataOGL and returned in FreeDataOGL.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_PlasmaOsc implements IVisualiser
{
	private ISoundRecorder m_AudioSource = null;
	private Context m_Context = null;
	
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	private int m_Width;
	private int m_Height;
	
	protected float redAngle = 0;
	protected float greenAngle = 0;
	protected float blueAngle = 0;
	private FrameBuffer m_CurrentFrame = null;
	
	public  VIS_PlasmaOsc()
	{
	}

	@Override
	public void onTouch(MotionEvent event, int eventWidth, int eventHeight) 
	{	
	}
	
	@Override
	public void InitOGL(int Width, int Height,
			ISoundRecorder AudioSource, Context context, BitmapHelperOGL bth, MainActivity mainactivity)
	{
		m_BitmapHelperOGL = bth;
		m_AudioSource = AudioSource;
		m_Width = Width;
		m_Height = Height;
		m_Context = context;
	}

	@Override
	public void AllocateDataOGL(Application app)
	{
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0, 0, 0);
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}

	@Override
	public void DrawFrameOGL(FrameBuffer dest, double TimeElapsedSec) 
	{
        m_AudioSource.GetWaveData(false).UpdateFFT();
        
        // Each channel factor lies in 0.4..1.0, so even a silent band keeps 40% of its channel.
        float redMult = 0.4f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(1, 160    ), 0.75) * 1.7f, 0.0f, 0.6f);
        float greenMult = 0.4f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(160, 2500 ), 0.65) * 2.5f, 0.0f, 0.6f);
        float blueMult = 0.4f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(2500, 22000), 0.65) * 6.0f, 0.0f, 0.6f);

		// A volume of 0 gives 0.01 and a volume of 0.5 gives 0.04.
		float angleIncrement = 0.01f + 0.01f * m_AudioSource.GetWaveData(false).GetVolume() * 6.0f;
        
        
		m_BitmapHelperOGL.DrawPlasma(m_CurrentFrame, 1.0f, angleIncrement);
		// The plasma is drawn at full saturation into the working buffer; only this step writes
		// dest, so the band factors are applied to every pixel shown.
		m_BitmapHelperOGL.DarkenByFactorRGB(m_CurrentFrame, dest, redMult, greenMult, blueMult);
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
