/*
 * Draws a scrolling strip with a volume meter and an oscilloscope, shades it with a moving light
 * and darkens it on beats. Each frame the previous frame is slid one step into m_CurrentFrame, and
 * a background line and a volume bar are drawn at its right edge. That result is saved back into
 * m_PrevFrame, so only the lines scroll in later frames. The oscilloscope is then drawn on top,
 * turned into an inverted gray-scale height source, Phong-shaded and finally darkened into the
 * target. Buffers come from the helper's pool in AllocateDataOGL and go back in FreeDataOGL.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Shiny1 implements IVisualiser {

	private ISoundRecorder m_AudioSource = null;
    private int m_Width;
    private int m_Height;
    private int[] m_HiVolumeColor = null;
    private int[] m_LoVolumeColor = null;
    /**
     * Darkening strength kept in 128..255: it is set to 0x80 on a beat and climbs back otherwise.
     */
    int m_DarkenFactor = 0xFF;        
    private Context m_Context = null;
    protected BitmapHelperOGL m_BitmapHelperOGL = null;
    
    /**
     * Holds the scrolled history of background and volume lines only; it starts filled with a
     * light gray.
     */
    private FrameBuffer m_PrevFrame = null;
    private FrameBuffer m_CurrentFrame = null;
    private FrameBuffer m_GrayScaleFrame = null;
    private FrameBuffer m_PhongShadedFrame = null;
    
    /**
     * Shared colour scratch array. Every draw helper overwrites it, so each caller must set it
     * right before its own draw call.
     */
    private float m_Color[] = new float[3];

    /**
     * Not reset in InitOGL, so the light keeps moving from where it was if the visualiser is set
     * up again.
     */
    private float m_LightPosAngle;
		    
	@Override
	public void onTouch(MotionEvent event, int parentWidth, int parentHeight) {					
	}
	
	@Override
	public void InitOGL(int w, int h, ISoundRecorder _AudioSource, Context c, BitmapHelperOGL _BitmapHelperOGL, MainActivity mainactivity)
	{		
		m_BitmapHelperOGL = _BitmapHelperOGL;

		m_AudioSource = _AudioSource;
		m_Width = w;
        m_Height = h;
        m_Context = c;
        
        m_HiVolumeColor= new int[3];
        m_LoVolumeColor= new int[3];
        
        m_LoVolumeColor[0] = 0xFF;
        m_LoVolumeColor[1] = 0;
        m_LoVolumeColor[2] = 0;

        m_HiVolumeColor[0] = 0xFF;
        m_HiVolumeColor[1] = 0xFF;
        m_HiVolumeColor[2] = 0xFF;
	}
	
	@Override
	public void AllocateDataOGL(Application app)
	{
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, false, false);
		
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, false, false);
		m_GrayScaleFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_PhongShadedFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);

		//silver like background...
        m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 220f/255f, 220f/255f, 220f/255f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0, 0, 0);
		m_BitmapHelperOGL.FillBuffer(m_GrayScaleFrame, 0, 0, 0);
		m_BitmapHelperOGL.FillBuffer(m_PhongShadedFrame, 0, 0, 0);
	}
	
	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_GrayScaleFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PhongShadedFrame);
	}
	
	@Override
	public void DrawFrameOGL(FrameBuffer targetBuffer, double elapsedSeconds)
	{    
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight());

		// Reads the saved history and writes it one step shifted into the working frame, which is
		// later overwritten with new content.
		m_BitmapHelperOGL.SlideLeft(m_PrevFrame, m_CurrentFrame, 1);
		
		float volume = m_AudioSource.GetWaveData(false).GetVolume();
		
		DrawBackgroundLineOGL(m_CurrentFrame);
		
		DrawVolumeOGL(m_CurrentFrame, volume);
		
        // The copy happens before the oscilloscope is drawn, so the wave is never carried into the
        // scrolling history.
        m_BitmapHelperOGL.CopyBuffer(m_CurrentFrame, m_PrevFrame);
		
		// Set here because DrawVolumeOGL has just left its own colour in the shared array.
		m_Color[0] = 214f/255f;
		m_Color[1] = 1f;
		m_Color[2] = 48f/255f;

		m_CurrentFrame.StartRenderingToMe();		
		m_BitmapHelperOGL.DrawFatHorizOsc(m_CurrentFrame, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, 0.05f);
		m_CurrentFrame.StopRenderingToMe();
		
		m_BitmapHelperOGL.InvertGrayScale(m_CurrentFrame, m_GrayScaleFrame);
		
		// The light moves 0.05 radians per frame; using cos of the angle and of 1.3 times the
		// angle gives two different rates, so the path in x and y does not repeat as a simple
		// circle.
		m_LightPosAngle+=0.05f;
		
		float lightX = (float)Math.cos(m_LightPosAngle);
		float lightY = (float)Math.cos(m_LightPosAngle*1.3);
		
		m_BitmapHelperOGL.PhongShade(m_CurrentFrame, m_GrayScaleFrame, m_PhongShadedFrame, lightX, lightY);
		
        if (m_AudioSource.GetWaveData(false).GetBeatDetected())
            m_DarkenFactor = 0x80;
        else
        {
            // Worked example: after a beat the factor goes 128, 148, ... 248, then clamps to 255,
            // so about seven frames pass before there is no darkening.
            m_DarkenFactor+=20;
            if (m_DarkenFactor > 0xFF)
                m_DarkenFactor = 0xFF;
        }
		
        m_BitmapHelperOGL.DarkenByFactor(m_PhongShadedFrame, targetBuffer, m_DarkenFactor/255f);
	}
	
	private void DrawBackgroundLineOGL(FrameBuffer targetBuffer)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight());

		targetBuffer.StartRenderingToMe();
		
		m_Color[0] = 220f/255f;
		m_Color[1] = 220f/255f;
		m_Color[2] = 220f/255f;
		
    	// Draws along x = 0.999, the rightmost column, which SlideLeft then moves leftward on
    	// later frames.
    	m_BitmapHelperOGL.DrawLine(0.999f, -1f, 0.999f, 1f, m_Color, 1.0f);   

		targetBuffer.StopRenderingToMe();
	}
	
	private void DrawVolumeOGL(FrameBuffer targetBuffer, float volume)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight());

		targetBuffer.StartRenderingToMe();
		
		// Maps volume 0..1 to clip space -1..1; for example, 0.25 gives -0.5, so the bar runs from
		// the bottom to a quarter of the height.
		float volumeY = (volume*2-1);
		
		m_Color[0] = 254f/255f;
		m_Color[1] = 193f/255f;
		m_Color[2] = 46f/255f;
		
    	m_BitmapHelperOGL.DrawLine(0.999f, -1f, 0.999f, volumeY, m_Color, 1.0f);   

		targetBuffer.StopRenderingToMe();
	}
		
	@Override
	public void CloseOGL()
	{
		//deallocate arrays
		m_HiVolumeColor = null;
		m_LoVolumeColor = null;
	}
	
	@Override
    public boolean canHandleDoubleScreenSize() { 
        return false;
    }
	
}
