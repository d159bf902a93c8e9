/*
 * Draws a plain oscilloscope: each frame clears the framebuffer to black, then places one disc
 * sprite per audio sample from left to right, centered vertically and sized by the sample's
 * amplitude. InitOGL must run before DrawFrameOGL to store the helper, audio source and screen
 * size; the other lifecycle and touch methods do nothing.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_DiscsOsc implements IVisualiser
{
	private ISoundRecorder m_AudioSource=null;
	protected BitmapHelperOGL m_BitmapHelperOGL=null;
    protected float outerMaxRadius=0.8f;
	private Context m_Context;
    private int m_Width,m_Height;

    public void onTouch(MotionEvent event,int eventWidth,int eventHeight)
	{
	}

    @Override
    public void InitOGL(int screenwidth,int screenheight,ISoundRecorder audioSource,Context context,BitmapHelperOGL bitmaphelper,MainActivity mainactivity) {
        m_BitmapHelperOGL=bitmaphelper;
        m_Context=context;
        m_AudioSource=audioSource;

        m_Width=screenwidth;
        m_Height=screenheight;
    }

    @Override
    public void AllocateDataOGL(Application application)
    {
    }

	public void FreeDataOGL()
	{

	}

    @Override
    public void CloseOGL()
    {

    }

    @Override
    public void DrawFrameOGL(FrameBuffer framebuffer,double timepassed)
    {
        int discs=m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.Disc);



        GLES20.glViewport(0,0,m_Width,m_Height);
        float aspect=((float)framebuffer.GetWidth()/(float)framebuffer.GetHeight());
        m_BitmapHelperOGL.FillBuffer(framebuffer,0,0,0);
        GLES20.glViewport(0, 0, framebuffer.GetWidth(), framebuffer.GetHeight());
        framebuffer.StartRenderingToMe();

        // Draws the first half of the wave samples, at most one per framebuffer pixel column.
        int points=m_AudioSource.GetWaveData(false).m_WaveData.length/2;
        if(points>framebuffer.GetWidth())
            points=framebuffer.GetWidth();

        for(int i=0;i<points;i++)
        {

            // Spreads the centers from -1 to just under 1; with 512 points, sample 256 sits at x =
            // 0.
            float x=(float)i/(float)points;
            x=x*2.f-1.f;
            float y=((float)m_AudioSource.GetWaveData(false).m_WaveData[i]/(float)Short.MAX_VALUE);
            y*=outerMaxRadius;

            // Half-height is the normalized sample times 0.8, and half-width divides that by
            // aspect so discs stay round. A silent sample gives a zero-size disc at y = 0.
            float x1=x-y/(aspect);
            float x2=x+y/(aspect);
            float y1=-y;
            float y2=y;

            m_BitmapHelperOGL.addBlendBitmap(discs,x1,y1,x2,y2);
        }

        framebuffer.StopRenderingToMe();
    }


    @Override
    public boolean canHandleDoubleScreenSize()
    {
        return false;
    }


}
