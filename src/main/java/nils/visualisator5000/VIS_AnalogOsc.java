/*
 * Renders an oscilloscope look: a green screen with a dark grid, overlaid with a glowing trace of
 * the recorded waveform. InitOGL only stores the size, audio source and helper, so AllocateDataOGL
 * must follow it before any frame is drawn, and FreeDataOGL hands both pooled buffers back. Each
 * frame draws the background straight into the target, while m_OscOnlyBuffer carries the blurred
 * trace from one frame to the next, so old traces fade over several frames instead of vanishing at
 * once.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_AnalogOsc implements IVisualiser
{

	private ISoundRecorder m_AudioSource = null;
	private Context m_Context;
	private int m_Width;
	private int m_Height;
	private float m_Angle = 0.0f;
	
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	float[] m_Color = new float[3];
	
	/**
	 * Holds the blurred trace of the previous frame; each frame first reads it to be darkened,
	 * then the blur overwrites it with the new trace.
	 */
	private FrameBuffer m_OscOnlyBuffer;
	private FrameBuffer m_FullMachineBuffer;
	
	@Override
	public void InitOGL(int width, int height, ISoundRecorder AudioSource,
			Context context, BitmapHelperOGL bitmapHelperOGL, MainActivity mainactivity) 
	{
		m_BitmapHelperOGL = bitmapHelperOGL;
		m_Context = context;
		m_AudioSource = AudioSource;
		
		m_Width = width;
		m_Height = height;
		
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
		// Both buffers start black, so the first frame's darkened trace adds nothing when it is
		// add-blended.
		m_OscOnlyBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, true, false);
		m_FullMachineBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, true, false);

		m_BitmapHelperOGL.FillBuffer(m_OscOnlyBuffer, 0.0f, 0.0f, 0.0f);
		m_BitmapHelperOGL.FillBuffer(m_FullMachineBuffer, 0.0f, 0.0f, 0.0f);
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_OscOnlyBuffer);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_FullMachineBuffer);
	}
	
	
	/**
	 * Each darkening pass scales last frame's trace by 150/255, about 0.59, so after three frames
	 * it is near 0.2 of its start. The order matters: the blur must run after the new trace is
	 * drawn, and the add-blend must come last so the glow sits on top of the grid.
	 */
	@Override
	public void DrawFrameOGL(FrameBuffer framebuffer, double deltaTimeSeconds)
	{			
		//draw the machine on the current framebuffer
		DrawMachineScreenBackgroundOGL(framebuffer);
		
		//then dim the oscillator output
		m_BitmapHelperOGL.DarkenByFactor( m_OscOnlyBuffer, m_FullMachineBuffer, 150.0f/255.0f);
		
		//then draw the osc on the full machine buffer
		DrawOscOGL(m_FullMachineBuffer);
		
		//then blur the osc
		m_BitmapHelperOGL.BoxBlurThreeByThree( m_FullMachineBuffer, m_OscOnlyBuffer );
		
		//then overlay the osc over the machine buffer
		m_BitmapHelperOGL.AddBlendFrame( m_OscOnlyBuffer, framebuffer);
		
		m_Angle+= m_AudioSource.GetWaveData(false).GetVolume() * 4.9f * 2.0f;
		
		
		
		
	}
	
	
	private void DrawOscOGL(FrameBuffer framebuffer)
	{
		// The trace colour is set on every call because the grid drawing reuses m_Color with its
		// own values.
		m_Color[0] = 220.0f/255.0f;
		m_Color[1] = 255.0f/255.0f;
		m_Color[2] = 220.0f/255.0f;
		m_BitmapHelperOGL.DrawLineOsc(framebuffer, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, 0.0f, 1.0f );
	}
	
	
	
	private void DrawMachineScreenBackgroundOGL(FrameBuffer framebuffer)
	{
		//fill background ...
		m_BitmapHelperOGL.FillBuffer(framebuffer, 58.0f/255.0f, 83.0f/255.0f, 54.0f/255.0f);
			
		//grid
		m_Color[0] = 25.0f/255.0f;
		m_Color[1] = 40.0f/255.0f;
		m_Color[2] = 25.0f/255.0f;
		int i = 0;
		// DrawLine takes no target, so the buffer is bound here and released after both loops;
		// FillBuffer above takes its target directly.
		framebuffer.StartRenderingToMe();
		for(i = 0; i < 10; i++)
		{
			// With i from 0 to 9, fY runs -1.0, -0.8 up to 0.8, so ten lines are drawn and none at
			// +1.0; the vertical loop below does the same for x.
			float fY = (float)i*0.2f + -1.0f;
			
			m_BitmapHelperOGL.DrawLine(-1.0f, fY, 1.0f, fY, m_Color, 1.0f);
		}
		
		for(i = 0; i < 10; i++)
		{
			float fX = (float)i*0.2f + -1.0f;
			
			m_BitmapHelperOGL.DrawLine(fX, -1.0f, fX, 1.0f, m_Color, 1.0f);
		}
		framebuffer.StopRenderingToMe();
	}
	




}
