/*
 * Draws a feedback effect: a centred logo pulses with the bass and five stars along the bottom
 * each pulse with one frequency band, over an image that is warped and rescaled from the previous
 * frame. m_PrevBuffer holds the accumulated picture across frames; each frame warps it into
 * m_CurrentBuffer, writes the scaled result back into m_PrevBuffer, draws the sprites on top and
 * copies it to the target. InitOGL only stores its inputs, so AllocateDataOGL must run before the
 * first frame; both buffers start white, which is the first image the warp works on.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_AndroidLove implements IVisualiser
{	
	private Context m_Context;
	private ISoundRecorder m_AudioSource = null;
	private int m_Width;
	private int m_Height;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	//daten
	private FrameBuffer m_PrevBuffer;
	/**
	 * Both buffers come from the shared pool in AllocateDataOGL and go back to it through
	 * FreeDataOGL.
	 */
	private FrameBuffer m_CurrentBuffer;
	
	private float[] m_Color = new float[3];
	private float[] m_Color2 = new float[3];
	protected float m_AndroidBitmapAspectRatio;
	protected int m_AndroidBitmapHandle;
	protected float m_StarBitmapAspectRatio;
	protected int m_StarBitmapHandle;
	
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
		m_PrevBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, true, false);
		m_CurrentBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer( m_Width, m_Height, true, false);

		m_BitmapHelperOGL.FillBuffer(m_PrevBuffer, 1.0f, 1.0f, 1.0f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentBuffer, 1.0f, 1.0f, 1.0f);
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
		// Texture ratios and handles are looked up again every frame, and the draw helpers below
		// read these fields, so they must be set before any Draw call.
		m_AndroidBitmapAspectRatio = m_BitmapHelperOGL.GetTextureAspectRatio(BitmapHelperOGL.AndroidBitmap);
		m_AndroidBitmapHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.AndroidBitmap);
		m_StarBitmapAspectRatio = m_BitmapHelperOGL.GetTextureAspectRatio(BitmapHelperOGL.StarBitmap);
		m_StarBitmapHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.StarBitmap);
		
		// The viewport is sized to the target so -1..1 in drawing coordinates spans the whole
		// buffer.
		GLES20.glViewport(0,0, framebuffer.GetWidth(), framebuffer.GetHeight());
		
		m_BitmapHelperOGL.Warp( m_PrevBuffer, m_CurrentBuffer, 6 );
		m_BitmapHelperOGL.DarkenByFactor( m_CurrentBuffer, m_PrevBuffer, 1.3f  );
		
		float fAspectRatio = (float)framebuffer.GetWidth() / (float)framebuffer.GetHeight();
		float fVolume;
		
		// The FFT is refreshed once here and then read six times through GetEnergyInSubBand, so
		// the logo and all stars size from the same analysis.
		m_AudioSource.GetWaveData(false).UpdateFFT();
		
		// All sprites are drawn into m_PrevBuffer rather than the target, so they become part of
		// the image the next frame warps.
		m_PrevBuffer.StartRenderingToMe();
		// Logo zoom is 0.5 plus a clamped term, so it runs from 0.5 to 2.0; a band energy of 1.0
		// gives 1.0 to the 0.75, times 0.75, which is 0.75, so a zoom of 1.25.
		fVolume = 0.5f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(1.0f, 160.0f), 0.75f)*0.75f, 0.0f, 1.5f);
		DrawAndroidLogo( fVolume, fAspectRatio );		
		
		fVolume = 0.1f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(160.0f, 300.0f), 0.65)*0.6f, 0.0f, 1.5f);
		// Stars sit on y = -0.7 at x from -2/3 to 2/3 in thirds, low bands on the left, with zoom
		// from 0.1 to 1.6; for example an energy of 0.5 in the 2500 to 5000 band gives about
		// 0.637, times 1.5 about 0.956, so a zoom near 1.06.
		DrawStar( fVolume, (-0.66666f), (-0.7f), fAspectRatio);
		
		fVolume = 0.1f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(300.0f, 800.0f), 0.65)*0.65f, 0.0f, 1.5f);
		DrawStar( fVolume, (-0.33333f), (-0.7f), fAspectRatio );
		
		fVolume = 0.1f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(800.0f, 2500.0f), 0.65)*1.3f, 0.0f, 1.5f);
		DrawStar( fVolume, (0.0f), (-0.7f), fAspectRatio );
		
		fVolume = 0.1f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(2500.0f, 5000.0f), 0.65)*1.5f, 0.0f, 1.5f);
		DrawStar( fVolume, (0.333333f), (-0.7f), fAspectRatio );
		
		fVolume = 0.1f + MathHelper.clamp((float)Math.pow(m_AudioSource.GetWaveData(false).GetEnergyInSubBand(5000.0f, 20000.0f), 0.65)*3.0f, 0.0f, 1.5f);
		DrawStar( fVolume, (0.66666f), (-0.7f), fAspectRatio );
		m_PrevBuffer.StopRenderingToMe();
		// Copying after the sprites makes the shown frame and the next warp input the same
		// picture.
		m_BitmapHelperOGL.CopyBuffer( m_PrevBuffer, framebuffer);
		
	}
	
	/**
	 * Computes half-extents for a quad centred at the origin so the texture keeps its aspect ratio
	 * on any screen shape, then scales both by fZoom. On a 1920 by 1080 target, ratio about 1.778,
	 * with a texture ratio of 1.0 and zoom 1, fScaleX is 0.5625 and fScaleY 1, so the quad covers
	 * 1080 by 1080 pixels; on a 1080 by 1920 target fScaleY shrinks to 0.5625 instead.
	 */
	protected void DrawAndroidLogo(float fZoom, float fAspectRatio)
	{
		////// POS /////////
		float l = -1.0f;
		float r = 1.0f;
		float t = 1.0f;
		float b = -1.0f;
		
		float fScaleX = 1.0f, fScaleY = 1.0f;
		if(fAspectRatio > 1.0f)
		{
			fScaleX = (1.0f / fAspectRatio) * m_AndroidBitmapAspectRatio;		
			fScaleX *= fZoom;		
			fScaleY *= fZoom;
		}
		else
		{	
			fScaleX *= fZoom;		
			fScaleY *= fZoom;
			fScaleY *= fAspectRatio / m_AndroidBitmapAspectRatio;	
		}
		
		float fLeft 	= l*fScaleX;
		float fRight 	= r*fScaleX;
		float fTop 		= t*fScaleY;
		float fBottom 	= b*fScaleY;
		
		
		
		m_BitmapHelperOGL.alphaBlendBitmap( m_AndroidBitmapHandle, fLeft, fBottom, fRight, fTop );
	}
	
	/**
	 * Same sizing as DrawAndroidLogo but with the star texture ratio, after which the quad is
	 * shifted so its centre lands at (x, y).
	 */
	protected void DrawStar(float fZoom, float x, float y, float fAspectRatio)
	{
		////// POS /////////
		float l = -1.0f;
		float r = 1.0f;
		float t = 1.0f;
		float b = -1.0f;
		
		float fScaleX = 1.0f, fScaleY = 1.0f;
		if(fAspectRatio > 1.0f)
		{
			fScaleX = (1.0f / fAspectRatio) * m_StarBitmapAspectRatio;		
			fScaleX *= fZoom;		
			fScaleY *= fZoom;
		}
		else
		{	
			fScaleX *= fZoom;		
			fScaleY *= fZoom;
			fScaleY *= fAspectRatio / m_StarBitmapAspectRatio;	
		}
		
		float fLeft 	= l*fScaleX;
		float fRight 	= r*fScaleX;
		float fTop 		= t*fScaleY;
		float fBottom 	= b*fScaleY;
		
		m_BitmapHelperOGL.alphaBlendBitmap( m_StarBitmapHandle, fLeft+x, fBottom+y, fRight+x, fTop+y );
		
	}
	
	





}
