/*
 * Draws a scrolling spectrum: each frame shifts the previous picture one step left, draws the
 * current FFT result into it and shows the result. Two pooled buffers are used in turn, with the
 * one just shown becoming the source for the next frame. AllocateDataOGL must run after InitOGL
 * and before the first frame.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_ClassicFreqSpectrum implements IVisualiser
{
	
	private ISoundRecorder m_AudioSource = null;
	private Context m_Context = null;
	private FrameBuffer m_PrevFrame = null, m_CurrentFrame = null;
	private int m_Width;
	private int m_Height;
	
	//OpenGL
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	
	
	@Override
	public void InitOGL(int width, int height, ISoundRecorder AudioSource, Context context, BitmapHelperOGL bitmapHelperOGL, MainActivity mainactivity) 
	{
		m_BitmapHelperOGL = bitmapHelperOGL;
		m_AudioSource = AudioSource;
		m_Width = width;
		m_Height = height;
		m_Context = context;
		
		
	}
	@Override
	public void onTouch(MotionEvent event, int touchScreenWidth, int touchscreenHeight) 
	{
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
	@Override
	public void AllocateDataOGL(Application application)
	{
		// Both buffers start black, so the history scrolls in from a blank picture.
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, false, false);
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, false, false);
		m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 0.0f, 0.0f, 0.0f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0.0f, 0.0f, 0.0f);
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}
	
	
	float highestFFTval = -99999.0f;
	float lowestFFTval = 9999.0f;
	
	
	@Override
	public void DrawFrameOGL(FrameBuffer framebuffer, double deltaTimeSeconds)
	{		
		GLES20.glViewport(0,0, framebuffer.GetWidth(), framebuffer.GetHeight());
		
		//take FFTCrap
		m_AudioSource.GetWaveData(false).UpdateFFT();
		
		//prev to current
		m_BitmapHelperOGL.SlideLeft(m_PrevFrame, m_CurrentFrame, 1);
		
		//draw FFTPlot to the right
		m_BitmapHelperOGL.DrawFrequencySpectrum1(m_CurrentFrame, m_AudioSource.GetWaveData(false));

		// The screen gets a copy, so m_CurrentFrame keeps its picture for the next frame's slide.
		m_BitmapHelperOGL.CopyBuffer(m_CurrentFrame, framebuffer );
		
		//swap
		FrameBuffer tmp = m_CurrentFrame;
		// Swapping makes the frame just drawn the source of the next SlideLeft; without it the
		// slide would keep reading the same old buffer and no history would build up.
		m_CurrentFrame = m_PrevFrame;
		m_PrevFrame = tmp;
		
	}
	
	
	
	
	




}
