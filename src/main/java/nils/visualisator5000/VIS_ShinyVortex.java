/*
 * Produces a feedback vortex: the last frame is warped, faded and blurred, a circular oscilloscope
 * is drawn on top, and the result is Phong-shaded into the target. m_PrevFrame carries the image
 * from one frame to the next. Each frame it is read by Warp, written by DarkenByFactor and, after
 * drawing, overwritten with the finished m_CurrentFrame, so the oscilloscope itself feeds the next
 * frame. The oscilloscope colour is blended between a low-volume and a high-volume colour.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_ShinyVortex implements IVisualiser {

	private ISoundRecorder m_AudioSource = null;
    private int m_Width;
    private int m_Height;
    private int[] m_HiVolumeColor = null;
    private int[] m_LoVolumeColor = null;
    private Context m_Context = null;
    protected BitmapHelperOGL m_BitmapHelperOGL = null;

    private FrameBuffer m_PrevFrame = null;
    private FrameBuffer m_CurrentFrame = null;
    private FrameBuffer m_GrayScaleFrame = null;
    
    private float m_Color[] = new float[3];
    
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
        
        // Reset here, unlike in Shiny1, so the light path restarts each time the visualiser is set
        // up.
        m_LightPosAngle = 0;
        
        m_HiVolumeColor= new int[3];
        m_LoVolumeColor= new int[3];
        
        m_LoVolumeColor[0] = 180;
        m_LoVolumeColor[1] = 64;
        m_LoVolumeColor[2] = 35;

        m_HiVolumeColor[0] = 255;
        m_HiVolumeColor[1] = 220;
        m_HiVolumeColor[2] = 200;

	}
	
	@Override
	public void AllocateDataOGL(Application app)
	{
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_GrayScaleFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		
        //fill with black for the beginning...
		m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 0, 0, 0);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0, 0, 0);		
		m_BitmapHelperOGL.FillBuffer(m_GrayScaleFrame, 0, 0, 0);		
	}
	
	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);		
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_GrayScaleFrame);		
	}
	
	@Override
	public void DrawFrameOGL(FrameBuffer targetBuffer, double elapsedSeconds)
	{    
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight());
		
		// The three steps bounce between two buffers, and each step's output becomes the next
		// step's input: warp into current, fade back into prev (240/255 keeps about 94% per
		// frame), then blur into current.
		m_BitmapHelperOGL.Warp(m_PrevFrame, m_CurrentFrame, 5);
		m_BitmapHelperOGL.DarkenByFactor(m_CurrentFrame, m_PrevFrame, 240f/255f);
		m_BitmapHelperOGL.BoxBlurTwoByTwo(m_PrevFrame, m_CurrentFrame);
		

		float volume = m_AudioSource.GetWaveData(false).GetVolume();
		
		// blend between the low and high volume colour
		float lerp = MathHelper.clamp(volume*2, 0, 1);
		
		// The int casts drop the fractional part before the values are converted back to 0..1
		// floats below.
		int r = (int) (MathHelper.lerp(m_LoVolumeColor[0], m_HiVolumeColor[0], lerp));
		int gr = (int) (MathHelper.lerp(m_LoVolumeColor[1], m_HiVolumeColor[1], lerp));
		int b = (int) (MathHelper.lerp(m_LoVolumeColor[2], m_HiVolumeColor[2], lerp));
		
		m_Color[0] = r/255f;
		m_Color[1] = gr/255f;
		m_Color[2] = b/255f;
		
		m_CurrentFrame.StartRenderingToMe();
		
		// Scales the point size with the larger buffer side and clamps it to 1..5. For example,
		// 1280 gives about 21.3, clamped to 5, and 240 gives 4.
		float defaultPointSize = (2*(Math.max(targetBuffer.GetWidth(), targetBuffer.GetHeight()))) / 120f; 
		float pointSize = MathHelper.clamp(defaultPointSize, 1, 5);
		
		m_BitmapHelperOGL.DrawCircularOscilloscope(m_CurrentFrame, m_Color, m_AudioSource.GetWaveData(false).m_WaveData, m_AudioSource.GetWaveData(false).m_WaveData.length, pointSize, 0.5f, 0.3f);
		
		m_CurrentFrame.StopRenderingToMe();
		
        // Saving after the draw makes the oscilloscope part of the feedback, which Warp then drags
        // into the vortex on later frames.
        m_BitmapHelperOGL.CopyBuffer(m_CurrentFrame, m_PrevFrame);		
     
		m_BitmapHelperOGL.GrayScale(m_CurrentFrame, m_GrayScaleFrame);
		m_LightPosAngle+=0.05f;
		
		// The factor 4 moves the light over a range four times wider than in Shiny1.
		float lightX = (float)Math.cos(m_LightPosAngle)*4;
		float lightY = (float)Math.cos(m_LightPosAngle*1.3)*4;
		
		m_BitmapHelperOGL.PhongShade(m_CurrentFrame, m_GrayScaleFrame, targetBuffer, lightX, lightY);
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
