/*
 * Produces a scrolling note display from two pooled buffers used in ping-pong. Each frame the
 * older image is slid one step left into the other buffer, notes for the current FFT are drawn on
 * it, and the result is copied to dest. The two references then swap, so the new image becomes the
 * source of the next slide. Both buffers start out white.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_NoteBars implements IVisualiser
{
	private ISoundRecorder m_AudioSource = null;
	private Context m_Context = null;
	private FrameBuffer m_PrevFrame = null;
	private FrameBuffer m_CurrentFrame = null;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	private int m_Width;
	private int m_Height;

	float highestFFTval = -99999;
	float lowestFFTval = 9999;
	
	public  VIS_NoteBars()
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
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, false, false);
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, false, false);
		m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 1, 1, 1);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 1, 1, 1);
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}

	@Override
	public void DrawFrameOGL(FrameBuffer dest, double TimeElapsedSec) 
	{
        GLES20.glViewport(0, 0, dest.GetWidth(), dest.GetHeight());
        
        // The FFT is refreshed first, so the wave data handed to DrawNotes holds this frame's
        // spectrum.
        m_AudioSource.GetWaveData(false).UpdateFFT();
        
        m_BitmapHelperOGL.SlideLeft(m_PrevFrame, m_CurrentFrame, 1);
        m_BitmapHelperOGL.DrawNotes(m_CurrentFrame, m_AudioSource.GetWaveData(false));
        m_BitmapHelperOGL.CopyBuffer(m_CurrentFrame, dest);
        
        // Without this swap the next slide would start from the stale buffer and the scroll would
        // not build up over frames.
        FrameBuffer FBtmp = m_CurrentFrame;
        m_CurrentFrame = m_PrevFrame;
        m_PrevFrame = FBtmp;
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
