/*
 * Draws a feedback oscilloscope: the previous frame is warped, dimmed and blurred, a tinted
 * waveform trace is drawn over it, and a speaker image that pulses with the bass is laid on top.
 * m_PrevBuffer carries the picture between frames while m_CurrentBuffer only serves as the warp's
 * output before the darkening. Detected beats step through four warp maps, so the motion of the
 * trails changes with the music. AllocateDataOGL must run after InitOGL and before drawing, and
 * FreeDataOGL hands both pooled buffers back.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_CharlesRichardson implements IVisualiser
{	

	private ISoundRecorder m_AudioSource = null;
	private Context m_Context;
	/**
	 * Index of the warp map passed to Warp; the beat handling in DrawFrameOGL keeps it in 0..3.
	 */
	private int m_WarpMap = 0;
	private int m_Width;
	private int m_Height;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	private FrameBuffer m_PrevBuffer;
	private FrameBuffer m_CurrentBuffer;
	
	protected int m_SpeakerBitmapHandle;
	protected float m_SpeakerBitmapAspectRatio;
	protected float m_MidbandAngle = 0.0f;
	protected float m_HighbandAngle = 0.0f;
	
	/**
	 * Advanced by 0.01 every frame regardless of deltaTimeSeconds, so the colour cycle speed
	 * follows the frame rate.
	 */
	protected float m_ColorAngle = 0.0f;
	
	private int[] m_HiVolumeColor = null;
	private int[] m_LoVolumeColor = null;
	private int[] m_BarColor = null;
	
	private float[] m_Color = new float[3];
	private float[] m_Color2 = new float[3];
	
	
	@Override
	public void InitOGL(int width, int height, ISoundRecorder AudioSource,
			Context context, BitmapHelperOGL bitmapHelperOGL, MainActivity mainactivity) 
	{
		m_BitmapHelperOGL = bitmapHelperOGL;
		m_Context = context;
		m_AudioSource = AudioSource;
		
		m_Width = width;
		m_Height = height;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		m_HiVolumeColor = new int[3];
		m_LoVolumeColor = new int[3];
		m_BarColor = new int[3];
		
		
		m_LoVolumeColor[0] = 0;
		m_LoVolumeColor[1] = 0;
		m_LoVolumeColor[2] = 255;
		
		m_HiVolumeColor[0] = 179;
		m_HiVolumeColor[1] = 152;
		m_HiVolumeColor[2] = 255;
		
		m_BarColor[0] = 0;
		m_BarColor[1] = 0;
		m_BarColor[2] = 128;
	}
	@Override
	public void onTouch(MotionEvent event, int touchScreenWidth, int touchscreenHeight) 
	{
	}
	@Override
	public void CloseOGL() 
	{
		m_HiVolumeColor = null;
		m_LoVolumeColor = null;
		m_BarColor = null;
	}
	

	@Override
	public boolean canHandleDoubleScreenSize()
	{
		return false;
	}
	@Override
	public void AllocateDataOGL(Application application)
	{
		m_PrevBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, true, false);
		m_CurrentBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, true, false);

		m_BitmapHelperOGL.FillBuffer(m_PrevBuffer, 0.0f, 0.0f, 0.0f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentBuffer, 0.0f, 0.0f, 0.0f);
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevBuffer);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentBuffer);
	}
	
	
	@Override
	public void DrawFrameOGL(FrameBuffer framebuffer, double deltaTimeSeconds)
	{		
		m_SpeakerBitmapAspectRatio = m_BitmapHelperOGL.GetTextureAspectRatio(BitmapHelperOGL.Speaker);
		m_SpeakerBitmapHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.Speaker);

		
		GLES20.glViewport(0,0, framebuffer.GetWidth(), framebuffer.GetHeight());
		
		//calculate warp
		
		m_AudioSource.GetWaveData(false).UpdateFFT();
		float fVolume = m_AudioSource.GetWaveData(false).GetVolume();
		// Maps volume into 0.5..1.0: a volume of 0.2 gives 0.5 + 0.3 = 0.8, and any volume of 1/3
		// or more saturates at 1.0.
		fVolume = MathHelper.clamp(0.5f + fVolume * 1.5f, 0.5f, 1.0f);
		// Each detected beat moves to the next warp map, wrapping from 3 back to 0.
		if(m_AudioSource.GetWaveData(false).GetBeatDetected())
		{
			m_WarpMap++;
			m_WarpMap = m_WarpMap % 4;
		}
		
		// Warp reads last frame's picture into m_CurrentBuffer, the darkening by 0.8627451 writes
		// back into m_PrevBuffer, and the blur takes that into the target, so older trails lose
		// that factor every frame.
		m_BitmapHelperOGL.Warp( m_PrevBuffer, m_CurrentBuffer, m_WarpMap );
		m_BitmapHelperOGL.DarkenByFactor( m_CurrentBuffer, m_PrevBuffer, 0.8627451f  );
		m_BitmapHelperOGL.BoxBlurTwoByTwo(m_PrevBuffer, framebuffer );
		
		//now onto the backbuffer render the osc to prevframe, warped accordingly
		framebuffer.StartRenderingToMe();
		
		float fPointSize = 1.0f;
		
		//calculate a color
		m_ColorAngle += 0.01f;
		// Three sines with different offsets and rates give a slowly drifting hue; at m_ColorAngle
		// 0 the channels are 0.5, about 0.904 and about 0.892 before the fVolume factor.
		m_Color[0] = ((float)Math.sin(m_ColorAngle)+1.0f)*0.5f * fVolume;
		m_Color[1] = ((float)Math.sin((m_ColorAngle+2.0f)*1.1f)+1.0f)*0.5f * fVolume;
		m_Color[2] = ((float)Math.sin((m_ColorAngle+1.0f)*0.9f)+1.0f)*0.5f * fVolume;
		
		// Normalise the color to unit length, then scale it by fVolume again, which the length
		// carries too.
		float fLen = (float)Math.sqrt(m_Color[0]*m_Color[0] + m_Color[1]*m_Color[1] + m_Color[2]*m_Color[2]);
		// Continuing that example, the length is about 1.365, so the final colour is about (0.366,
		// 0.662, 0.653) times fVolume.
		m_Color[0] *= fVolume / fLen;
		m_Color[1] *= fVolume / fLen;
		m_Color[2] *= fVolume / fLen;

		
		
		m_BitmapHelperOGL.DrawLineOsc(framebuffer, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, 0.0f, fPointSize );
		
		framebuffer.StopRenderingToMe();
		
		// Copying the target back into m_PrevBuffer makes this frame's trails plus the new trace
		// the input to the next frame's warp.
		m_BitmapHelperOGL.CopyBuffer( framebuffer, m_PrevBuffer );
		
		
		// The speaker is drawn after that copy, so it shows in this frame only and never enters the
		// feedback loop.
		float fAspectRatio = (float)framebuffer.GetWidth() / (float)framebuffer.GetHeight();
		framebuffer.StartRenderingToMe();
		// Speaker zoom runs from 0.5 to 2.0 and follows only the 1 to 160 band energy, not the
		// fVolume used for the trace.
		fVolume = 0.5f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(1.0f, 160.0f), 0.75f)*0.75f, 0.0f, 1.5f);
		DrawSpeaker( fVolume, fAspectRatio );	
		framebuffer.StopRenderingToMe();
	}
	
	/**
	 * Keeps the speaker texture's aspect ratio against the screen: on a landscape target only
	 * fScaleX is corrected, on portrait or square only fScaleY, and both scale with fZoom around a
	 * quad centred at the origin.
	 */
	protected void DrawSpeaker(float fZoom, float fAspectRatio)
	{
		////// POS /////////
		float l = -1.0f;
		float r = 1.0f;
		float t = 1.0f; 
		float b = -1.0f;
		
		float fScaleX = 1.0f, fScaleY = 1.0f;
		if(fAspectRatio > 1.0f)
		{
			fScaleX = (1.0f / fAspectRatio) * m_SpeakerBitmapAspectRatio;		
			fScaleX *= fZoom;		
			fScaleY *= fZoom;
		}
		else
		{	
			fScaleX *= fZoom;		
			fScaleY *= fZoom;
			fScaleY *= fAspectRatio / m_SpeakerBitmapAspectRatio;	
		}
		
		float fLeft 	= l*fScaleX;
		float fRight 	= r*fScaleX;
		float fTop 		= t*fScaleY;
		float fBottom 	= b*fScaleY;
		m_BitmapHelperOGL.alphaBlendBitmap( m_SpeakerBitmapHandle, fLeft, fBottom, fRight, fTop );
	}
	





}
