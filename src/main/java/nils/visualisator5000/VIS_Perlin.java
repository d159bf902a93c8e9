/*
 * Renders an audio-driven Perlin noise image into a half-resolution pooled buffer and copies it to
 * the destination. The energies of three frequency bands set per-channel multipliers, volume
 * drives how fast the z-angle advances, and a slowly cycling tint is passed alongside. Where the
 * helper reports the Perlin shader as unsupported, it fills dest with red instead and asks the
 * activity to show a message once per allocation.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Perlin implements IVisualiser
{
	private ISoundRecorder m_AudioSource = null;
	private Context m_Context = null;

	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	private int m_Width;
	private int m_Height;
	protected float m_Zangle = 0;
	protected float m_angleIncrement = 0;
	protected float m_ColorAngle = 0;
	private MainActivity m_MainActivity;
	private boolean m_bToastShown = false;
	private FrameBuffer m_CurrentFrame = null;
	private float[] m_Color = new float[3];
	
	
	public  VIS_Perlin()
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
		m_MainActivity = mainactivity;
		m_AudioSource = AudioSource;
		m_Width = Width;
		m_Height = Height;
		m_Context = context;
	}

	@Override
	public void AllocateDataOGL(Application app)
	{
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width/2, m_Height/2, true, false);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0, 0, 0);
		
		// Resetting the flag here lets the message appear again after the data is freed and
		// reallocated.
		m_bToastShown = false;
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}

	@Override
	public void DrawFrameOGL(FrameBuffer dest, double TimeElapsedSec) 
	{
		// workaround for GPU drivers that can't run the perlin shader
    	if (!m_BitmapHelperOGL.perlinShaderSupported())
		{
    		dest.StartRenderingToMe();
        	
            GLES20.glViewport(0, 0, dest.GetWidth(), dest.GetHeight());
            
            // clear Buffer to see problem
        	GLES20.glClearColor(1.0f, 0, 0, 1.0f);
    	    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            dest.StopRenderingToMe();
            // The flag limits the request to one per allocation even though this branch runs every
            // frame.
            if(m_MainActivity != null && !m_bToastShown)
            {
            	m_MainActivity.RequestToastDisplayFromDifferentThread("Due to a bug in older PowerVR drivers, the 'blobs' visualisation does not work on your device! Sorry!");
            	m_bToastShown = true;
            }
		}
    	else
		{
            m_AudioSource.GetWaveData(false).UpdateFFT();

            // Each multiplier is 0.4 plus a term clamped to 0..0.6, so it stays in 0.4..1.0; the
            // powers and scales differ per band.
            float redMult = 0.4f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(1, 160    ), 0.75) * 1.7f, 0.0f, 0.6f);
            float greenMult = 0.4f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(160, 2500 ), 0.65) * 2.5f, 0.0f, 0.6f);
            float blueMult = 0.4f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(2500, 22000), 0.65) * 6.0f, 0.0f, 0.6f);

            float newangleIncrement = 0.001f + 0.01f * m_AudioSource.GetWaveData(false).GetVolume() * 6.0f;
            
            // The increment jumps up at once but falls by only 0.001 per frame, and never below
            // zero. For example, after a volume of 0.5 gives 0.031, silence (target 0.001) takes
            // 30 frames to bring it back down.
            if (newangleIncrement < m_angleIncrement)
            {
            	m_angleIncrement -= 0.001f;
            	if (m_angleIncrement < 0)
            		m_angleIncrement = 0;
            }
            else
            {
            	m_angleIncrement = newangleIncrement;
            }
            
            m_Zangle += m_angleIncrement;
            m_ColorAngle += 0.01f;
            
            // Three sines with offset phases and rates make the tint cycle; dividing by the
            // vector's length and scaling by 1.5 keeps it at length 1.5 whatever the phase.
            m_Color[0] = ((float)Math.sin(m_ColorAngle            ) + 1.0f) * 0.5f;
            m_Color[1] = ((float)Math.sin((m_ColorAngle + 2.0f)*1.1f) + 1.0f) * 0.5f;
            m_Color[2] = ((float)Math.sin((m_ColorAngle + 1.0f)*0.9f) + 1.0f) * 0.5f;

            float colorLength = (float)Math.sqrt(m_Color[0] * m_Color[0] + m_Color[1] * m_Color[1] + m_Color[2] * m_Color[2]);
            m_Color[0] /= colorLength;
            m_Color[1] /= colorLength;
            m_Color[2] /= colorLength;

            m_Color[0] *= 1.5f;
            m_Color[1] *= 1.5f;
            m_Color[2] *= 1.5f;
            
            // On devices where IsTegra is true, green and blue both take their average.
            if (m_BitmapHelperOGL.IsTegra())
            	greenMult = (greenMult + blueMult) / 2.0f;
            
            
            m_BitmapHelperOGL.DrawPerlin(m_CurrentFrame, 0.00f, 0.00f, m_Zangle, 2.00f, redMult, greenMult, blueMult, m_Color);
            m_BitmapHelperOGL.CopyBuffer(m_CurrentFrame, dest);
        }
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
