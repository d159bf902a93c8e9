/*
 * Renders a feedback effect. Each frame it warps the previous output into a working buffer,
 * outlines that buffer with a volume-tinted green rectangle, and draws a red and a yellow circular
 * oscilloscope of the current wave data over it. It then blurs the result into the destination and
 * copies the destination back as the next previous frame. InitOGL must run before AllocateDataOGL,
 * which takes three pooled buffers at the stored size and clears them to black; FreeDataOGL hands
 * them back to the same pool.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Flower  implements IVisualiser
{
	private ISoundRecorder m_AudioSource = null;
	private Context m_Context = null;
	private FrameBuffer m_PrevFrame = null;
	private FrameBuffer m_CurrentFrame = null;
	private FrameBuffer m_HalfSizeFrame = null;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	private int m_Width;
	private int m_Height;
	private float[] m_Color = new float[3];
	
	public  VIS_Flower()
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
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_HalfSizeFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		
		m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 0, 0, 0);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0, 0, 0);
		m_BitmapHelperOGL.FillBuffer(m_HalfSizeFrame, 0, 0, 0);
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_HalfSizeFrame);
	}

	@Override
	public void DrawFrameOGL(FrameBuffer dest, double TimeElapsedSec) 
	{
        GLES20.glViewport(0, 0, dest.GetWidth(), dest.GetHeight());
        
        float fVolume = m_AudioSource.GetWaveData(false).GetVolume();
        
        m_BitmapHelperOGL.Warp(m_PrevFrame, m_CurrentFrame, 6);
        
        // Line width grows with the larger side of the target: a 120-pixel side gives 2, while a
        // 1920-pixel side gives 32, which the clamp cuts to 5.
        float size = 2.0f * Math.max(dest.GetWidth(), dest.GetHeight()) / 120.0f;
        size = MathHelper.clamp(size, 1.0f, 5.0f);
        
        // The green level moves from 50/255 toward 100/255 as volume rises; a volume of 0.25 gives
        // a lerp factor of 0.5, which lands halfway between the two.
        m_BitmapHelperOGL.DrawRect(m_CurrentFrame, -0.99f, -0.99f, 0.99f, 0.99f, 
        		0.00f, MathHelper.lerp(50.0f/255.0f, 100.0f/255.0f, fVolume*2.0f), 0.0f, 3.0f*size); 

        m_CurrentFrame.StartRenderingToMe();
        {
            // The colour array is reused for both oscilloscopes, so it is overwritten just before
            // each draw call that reads it.
            m_Color[0] = 1; m_Color[1] = 0; m_Color[2] = 0;
            m_BitmapHelperOGL.DrawCircularOscilloscope(m_CurrentFrame, m_Color, m_AudioSource.GetWaveData(false).m_WaveData, 
            		m_AudioSource.GetWaveData(false).m_WaveData.length, size, 0.7f, 0.2f);

            m_Color[0] = 1; m_Color[1] = 0.95f; m_Color[2] = 0;
            m_BitmapHelperOGL.DrawCircularOscilloscope(m_CurrentFrame, m_Color, m_AudioSource.GetWaveData(false).m_WaveData, 
            		m_AudioSource.GetWaveData(false).m_WaveData.length, size, 0.0f, 0.4f);
        }
        m_CurrentFrame.StopRenderingToMe();
        
        m_BitmapHelperOGL.BoxBlurThreeByThree(m_CurrentFrame, dest);

        // Feeding the blurred output back as the next Warp source is what makes shapes from
        // earlier frames keep spreading and trailing instead of vanishing each frame.
        m_BitmapHelperOGL.CopyBuffer(dest, m_PrevFrame);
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
