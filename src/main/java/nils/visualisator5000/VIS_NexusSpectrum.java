/*
 * Draws a spectrum mirrored around the horizontal centre line. Each frame it refreshes the FFT and
 * folds the FFT bins into a smaller array of bars on a compressed frequency axis, then shapes and
 * clamps the bar heights. It draws each bar as a textured quad and overlays a thin strip at each
 * bar's left edge with a randomly chosen warped texture. It holds no framebuffers, so every size
 * it uses comes from the dest passed in.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.util.Random;

import nils.engine5000.FrameBuffer;

public class VIS_NexusSpectrum implements IVisualiser
{
	private ISoundRecorder m_AudioSource = null;
	private Context m_Context = null;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	protected Random m_Random = new Random();
	protected int m_TextureId = 0;
	protected int[] m_TextureIdWarped = new int[8];
	private int m_Width;
	private int m_Height;
	private float[] m_SmallFFT = null;
	
	public  VIS_NexusSpectrum()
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
	}

	@Override
	public void FreeDataOGL()
	{
	}

	@Override
	public void DrawFrameOGL(FrameBuffer dest, double TimeElapsedSec) 
	{
        GLES20.glViewport(0, 0, dest.GetWidth(), dest.GetHeight());
        
		// allocate texture handles
        m_TextureId = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRange);
        m_TextureIdWarped[0] = m_TextureId;
        m_TextureIdWarped[1] = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRangeWarped1);
        m_TextureIdWarped[2] = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRangeWarped2);
        m_TextureIdWarped[3] = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRangeWarped3);
        m_TextureIdWarped[4] = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRangeWarped4);
        m_TextureIdWarped[5] = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRangeWarped5);
        m_TextureIdWarped[6] = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRangeWarped6);
        m_TextureIdWarped[7] = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.NexusSpectrumRangeWarped7);
        
        // There are 80 bars for square or portrait targets, and more for wide ones in proportion
        // to the aspect ratio; a 1600x800 target gives 160.
        int arraySize = 80;
        
        float aspectRatio = (float)dest.GetWidth() / (float)dest.GetHeight();
        if (aspectRatio > 1.0f)
        {
        	arraySize = (int)(arraySize * aspectRatio);
        }

        // pre-allocate small fft array
        if (m_SmallFFT == null || m_SmallFFT.length != arraySize)
        {
	    	m_SmallFFT = new float[arraySize];
        }
        
        m_AudioSource.GetWaveData(false).UpdateFFT();
        
        // clear output
        m_BitmapHelperOGL.FillBuffer(dest, 0, 0, 0);
        
		if (m_AudioSource.GetWaveData(false).m_FftData != null)
		{
	    	// sum up the bins of the blown-out array
	    	float oneDivBig = (float)m_SmallFFT.length / (float)m_AudioSource.GetWaveData(false).m_FftData.capacity();
	    	
	    	for (int i=0; i<m_SmallFFT.length; ++i)
				m_SmallFFT[i] = 0;

	    	int iSmallIndexPrev=-1;
	    	int NumSamples = 0;
	    	
	    	for (int i=0; i<m_AudioSource.GetWaveData(false).m_FftData.capacity(); ++i)
	    	{
	    		// Raising i/capacity to the power 0.8 spreads the low bins over more bars than the
	    		// high ones: with 512 bins and 160 bars, bin 256 maps to 0.5^0.8 ≈ 0.574, which is
	    		// bar 91. Because the ratio stays below 1, the index stays below the array length.
	    		// Bars that no bin lands on keep 0 and end up at the 0.01 floor.
	    		float nonLinearXCoordScaled = (float)Math.pow((float)i / (float)m_AudioSource.GetWaveData(false).m_FftData.capacity(), 0.8);
	    		int iSmallIndex = (int)(nonLinearXCoordScaled * (float)m_SmallFFT.length); 
				m_SmallFFT[iSmallIndex] += (m_AudioSource.GetWaveData(false).m_FftData.get(i) * oneDivBig);

				// Bins arrive in rising bar order, so a change of index means the previous bar is
				// complete; it is then divided by the number of bins summed into it.
				if (iSmallIndex != iSmallIndexPrev)
				{
					if (iSmallIndexPrev >= 0)
						m_SmallFFT[iSmallIndexPrev] /= (float)NumSamples;
					
					NumSamples = 0;
				}

				iSmallIndexPrev = iSmallIndex;
				NumSamples++;
	    	}
			// The last bar never sees an index change, so it is averaged here after the loop.
			m_SmallFFT[m_SmallFFT.length-1] /= (float)NumSamples;

	    	for (int i=0; i<m_SmallFFT.length; ++i)
	    	{
	    		float y = m_SmallFFT[i];
	    		// The 0.6 power lifts small values: 0.01 becomes about 0.063, then 0.63 after the
	    		// scale. Heights are then clamped to 0.01..10.
	    		y = (float)Math.pow(y, 0.6) * 10.0f;
	    		y = MathHelper.clamp(y, 0.01f, 10.0f);
	    		m_SmallFFT[i] = y;
	    	}
	    	
			dest.StartRenderingToMe();
			{
				int fftVisBins = m_SmallFFT.length;
				
	    		for (int i=0; i<fftVisBins; ++i)
	    		{
	    			// Bars split the -1..1 horizontal range evenly, and each is drawn from -y to y
	    			// so it is mirrored around the centre.
	    			float x1 = 2.0f * i / (float)fftVisBins - 1.0f;
	    			float x2 = 2.0f * (i + 1) / (float)fftVisBins - 1.0f;
		    		
			        float y = m_SmallFFT[i];
			        
			        m_BitmapHelperOGL.DrawBitmap(m_TextureId, x1, -y, x2, y);
	    		}
	    		
	    		for (int i=0; i<fftVisBins; ++i)
	    		{
	    			float x1 = 2.0f * i / (float)fftVisBins - 1.0f;
	    			// The strip is 2/width wide, which is one pixel in the viewport set above. Its
	    			// height averages this bar with the one to its left, and its texture is picked
	    			// at random every frame.
	    			float x2 = x1 + 2.0f / dest.GetWidth();
		    		
			        float y = m_SmallFFT[i];
			        if (i-1 >= 0)
			        	y = (y + m_SmallFFT[i-1])/2.0f;
			        
			        m_BitmapHelperOGL.DrawBitmap(m_TextureIdWarped[m_Random.nextInt(8)], x1, -y, x2, y);
	    		}
			}
			dest.StopRenderingToMe();
		}
	}

	@Override
	public void CloseOGL() 
	{
	}
	
	@Override
	public boolean canHandleDoubleScreenSize()
	{
		return true;
	}
}
