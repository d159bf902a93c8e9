/*
 * Draws a 20-band spectrum analyser with a dimmed mirror image below a baseline at y=-0.6. On each
 * frame DrawFrameOGL refreshes the FFT of the audio source and folds its bins into bands. It draws
 * each band as a gradient bar whose top decays slowly, plus a peak line that holds before falling.
 * InitOGL must run before AllocateDataOGL, because AllocateDataOGL reads the helper and size it
 * stores, and FreeDataOGL returns the two pooled buffers.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_simpleFFT implements IVisualiser
{
	private Context	 		 m_Context;
	private FrameBuffer 		 m_FullMachineBuffer;
	private FrameBuffer 		 m_OscOnlyBuffer;
	private ISoundRecorder	 	 m_AudioSource=null;
	private float			 	 m_Angle=0;
	private int					 m_Width;
	private int					 m_Height;
	protected BitmapHelperOGL	 m_BitmapHelperOGL=null;
	private float[]				 m_Color=new float[3];
	private float[]				 m_Color2=new float[3];
	/**
	 * Recomputed from zero every frame, while the next three arrays keep per-band state across
	 * frames: peak-line heights, their hold counters and the decaying bar tops.
	 */
	private float[]				 m_SmallFFT=new float[20];
	private float[]				 m_SmallFFTmaxima=new float[20];
	private int[]				 m_SmallFFTmaximaFrameCounter=new int[20];
	private float[]				 m_SmallFFTmaximaBars=new float[20];


	@Override
	public void onTouch(MotionEvent event, int eventWidth, int eventHeight) { }

	@Override
	public void InitOGL(int width, int height, ISoundRecorder audioSource, Context context, BitmapHelperOGL bitmapHelper, MainActivity mainactivity)
	{
		m_BitmapHelperOGL=bitmapHelper;
		m_Context=context;
		m_AudioSource=audioSource;
		m_Width=width;
		m_Height=height;
	}

	@Override
	public void	AllocateDataOGL(Application application)
	{
		// Both buffers are taken from the helper's pool at the size stored by InitOGL and cleared
		// to black.
		m_OscOnlyBuffer=m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width,m_Height,true,false);
		m_FullMachineBuffer=m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width,m_Height,true,false);
		m_BitmapHelperOGL.FillBuffer(m_OscOnlyBuffer,0,0,0);
		m_BitmapHelperOGL.FillBuffer(m_FullMachineBuffer,0,0,0);
	}

	@Override
	public void FreeDataOGL()
	{
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_OscOnlyBuffer);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_FullMachineBuffer);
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
	public void DrawFrameOGL(FrameBuffer targetBuffer,double frameTime)
	{
		GLES20.glViewport(0,0,targetBuffer.GetWidth(),targetBuffer.GetHeight());
		
		// clear target to black
		m_BitmapHelperOGL.FillBuffer(targetBuffer,0,0,0);

		// Do bars
		// need the new FFT data
		m_AudioSource.GetWaveData(false).UpdateFFT();
		if (m_AudioSource.GetWaveData(false).m_FftData!=null)
		{
			// Each bin is scaled by bands/bins, so with 512 bins every bin contributes 20/512 of
			// its value to its band.
			float sumUp=(float)m_SmallFFT.length/(float)m_AudioSource.GetWaveData(false).m_FftData.capacity();
			for (int i=0; i<m_SmallFFT.length; i++) m_SmallFFT[i]=0;
			for (int i=0; i<m_AudioSource.GetWaveData(false).m_FftData.capacity(); i++)
			{
				// The square root gives low frequencies their own bands: with 512 bins, i=0..1
				// land in band 0, yet band 19 collects bins 463..511. Since i/capacity stays below
				// 1, iSmall stays within 0..19.
				int iSmall=(int)((float)Math.pow((float)i/(float)m_AudioSource.GetWaveData(false).m_FftData.capacity(),0.5f)*(float)m_SmallFFT.length);
				m_SmallFFT[iSmall]+=m_AudioSource.GetWaveData(false).m_FftData.get(i)*sumUp;
			}
			
			targetBuffer.StartRenderingToMe();
			int numLines=m_SmallFFT.length;
			for (int i=0; i<numLines; i++)
			{
				// Bands are 0.1 apart, and each quad is 0.09 wide (1.8/20), which leaves a 0.01
				// gap.
				float posX=(float)((i*2.0/numLines))-1.0f;			// -> -1...+1
				float posY=m_SmallFFT[i]*12.0f;
				// Silence maps to -1 and is clamped to -0.95, so an empty band still shows a
				// sliver above the -0.6 baseline.
				posY=(float)Math.pow(Math.abs(posY),.5f)*2.0f-1.0f;
				posY=MathHelper.clamp(posY,-0.95f,1.0f);
				m_Color[0]=0.2f;
				m_Color[1]=0.2f;
				m_Color[2]=0.3f;
				m_Color2[0]=m_Color[0]+0.2f*((1.0f+posY)/2.0f);
				m_Color2[1]=m_Color[1]+0.2f*((1.0f+posY)/2.0f);
				m_Color2[2]=m_Color[2]+0.2f*((1.0f+posY)/2.0f);
				// Equals 0.2+0.8*posY, lifting every value toward the top; for example posY 0
				// gives 0.2.
				float newPosY=(1.0f-posY)*0.2f+posY;
				if (posY>m_SmallFFTmaximaBars[i]) m_SmallFFTmaximaBars[i]=newPosY;
				else
				{
					// The bar sinks by 6/height per frame (0.01 at height 600) and never goes
					// below this frame's newPosY.
					m_SmallFFTmaximaBars[i]-=2.0f/targetBuffer.GetHeight()*3.0f;
					m_SmallFFTmaximaBars[i]=MathHelper.clamp(m_SmallFFTmaximaBars[i],newPosY,1.0f);	// fall slowly, but never below the current value
				}
				m_BitmapHelperOGL.RenderGouraudQuad(posX,-0.6f,posX+1.8f/m_SmallFFT.length,m_SmallFFTmaximaBars[i],m_Color,m_Color,m_Color2,m_Color2);
				// render mirrored below
				m_Color[0]/=3; m_Color[1]/=3; m_Color[2]/=3; m_Color2[0]/=3; m_Color2[1]/=3; m_Color2[2]/=3;
				// Reflects the bar about -0.6, so a top at 0.4 maps to -1.6; the colours were
				// divided by three for the dim reflection.
				float mirroredPosY=-(m_SmallFFTmaximaBars[i]+0.6f)-0.6f; float offsetUp=0.010f; 
				m_BitmapHelperOGL.RenderGouraudQuad(posX,-0.6f-offsetUp,posX+1.8f/m_SmallFFT.length,mirroredPosY-offsetUp,m_Color,m_Color,m_Color2,m_Color2);
				
				// white line...
				if (newPosY>m_SmallFFTmaxima[i])
				{
					m_SmallFFTmaxima[i]=newPosY;
					// The new peak is held for 15 frames before it starts to fall.
					m_SmallFFTmaximaFrameCounter[i]=15;
				}
				else
				{
					m_SmallFFTmaximaFrameCounter[i]--;
					if (m_SmallFFTmaximaFrameCounter[i]<=0)
					{
						// previous maximum has been waiting long enough -> can fall down now
						m_SmallFFTmaximaFrameCounter[i]=1;	// needs this for next round, too. This allows steady falling speed
						m_SmallFFTmaxima[i]-=2.0f/targetBuffer.GetHeight()*1.5f;
						m_SmallFFTmaxima[i]=MathHelper.clamp(m_SmallFFTmaxima[i],newPosY,1.0f);
					}
				}
				m_Color[0]=0.9f; m_Color[1]=0.9f; m_Color[2]=1.0f;
				m_BitmapHelperOGL.DrawLine(posX,m_SmallFFTmaxima[i],posX+1.8f/m_SmallFFT.length,m_SmallFFTmaxima[i],m_Color,1.0f);
				m_Color[0]/=3; m_Color[1]/=3; m_Color[2]/=3;
				// Reuses newPosY to hold the mirrored peak height, using the same reflection as
				// the bars.
				newPosY=-(m_SmallFFTmaxima[i]+0.6f)-0.6f;
				m_BitmapHelperOGL.DrawLine(posX,newPosY,posX+1.8f/m_SmallFFT.length,newPosY,m_Color,1.0f);
			}
			targetBuffer.StopRenderingToMe();
		}
	}
}
