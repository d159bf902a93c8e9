/*
 * Renders a plasma effect whose saturation reacts to beats and then reduces its colours into the
 * output buffer. InitOGL stores the helper, audio source and size, and must run before
 * AllocateDataOGL, which takes one buffer from the helper's pool. DrawFrameOGL then redraws that
 * buffer every frame, and FreeDataOGL hands it back to the pool. The saturation value carries over
 * from frame to frame.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_PlasmaRedux implements IVisualiser{

	private ISoundRecorder m_AudioSource = null;
    private int m_Width;
    private int m_Height;
    /**
     * Kept in 0..255 across frames; starting at 255 means the first frames are drawn at full
     * saturation before any beat arrives.
     */
    int m_Saturation = 255;        
    private Context m_Context = null;
    protected BitmapHelperOGL m_BitmapHelperOGL = null;
    
    
    private FrameBuffer m_CurrentFrame = null;
		    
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

	}
	
	@Override
	public void AllocateDataOGL(Application app)
	{
		// Relies on InitOGL having set m_BitmapHelperOGL, m_Width and m_Height first.
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		
        //fill with black for the beginning...
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0.0f, 0.0f, 0.0f);
	}
	
	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}
	
	@Override
	public void DrawFrameOGL(FrameBuffer targetBuffer, double elapsedSeconds)
	{    
      // a beat drops the saturation to zero, then it recovers over the next frames
      if (m_AudioSource.GetWaveData(false).GetBeatDetected())
          m_Saturation = 0x00;
      else
      {
          // Worked example: after a beat the value goes 0, 40, 80, 120, 160, 200, 240, then clamps
          // to 255, so full saturation returns after seven beat-free frames.
          m_Saturation+=40;
          if (m_Saturation > 0xFF)
              m_Saturation = 0xFF;
      }
      
        // The division maps the 0..255 integer onto the 0..1 float range.
        m_BitmapHelperOGL.DrawPlasma(m_CurrentFrame, (float) m_Saturation/0xFF, 0.01f);
        m_BitmapHelperOGL.ReduceColors(m_CurrentFrame, targetBuffer, 13*16);
	}
	
	@Override
	public void CloseOGL()
	{
	}
	
	   @Override
	    public boolean canHandleDoubleScreenSize() { 
	        return false;
	    }
	
}
