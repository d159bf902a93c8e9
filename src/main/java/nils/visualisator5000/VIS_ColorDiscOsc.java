/*
 * Draws an oscilloscope of tinted disc sprites into the framebuffer. InitOGL must run before
 * DrawFrameOGL, because it stores the bitmap helper, audio source and screen size that drawing
 * uses. Each frame clears the buffer to black and advances two color phases by the elapsed time.
 * It then draws one disc per audio sample along a moving curve, sized by amplitude and tinted
 * between the two phase colors. The other lifecycle and touch methods do nothing.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_ColorDiscOsc implements IVisualiser
{
	private ISoundRecorder m_AudioSource=null;
	protected BitmapHelperOGL m_BitmapHelperOGL=null;
    /**
     * Scales a full-scale sample to a disc half-height of 0.8 in normalized device coordinates.
     */
    protected float outerMaxRadius=0.8f;
	private Context m_Context;
    private int m_Width,m_Height;

    /**
     * Phases of the two gradient end colors. They start 1.6 apart and move in opposite directions,
     * so the colors at the two ends of the curve drift independently.
     */
    protected float m_ColorAngle1=0.0f;
    protected float m_ColorAngle2=1.6f;
    /**
     * Scratch colors overwritten each frame: the gradient start, the gradient end and the per-disc
     * blend. Alpha stays 1.
     */
    protected float[] m_TmpColor1=new float[4];
    protected float[] m_TmpColor2=new float[4];
    protected float[] m_TmpColor3=new float[4];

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



        // FillBuffer clears to black while the screen-sized viewport is active. The
        // framebuffer-sized viewport is set afterward so disc coordinates from -1 to 1 span the
        // whole framebuffer.
        GLES20.glViewport(0,0,m_Width,m_Height);
        float aspect=((float)framebuffer.GetWidth()/(float)framebuffer.GetHeight());
        m_BitmapHelperOGL.FillBuffer(framebuffer,0,0,0);
        GLES20.glViewport(0, 0, framebuffer.GetWidth(), framebuffer.GetHeight());
        framebuffer.StartRenderingToMe();

        // Only the first half of the wave samples is drawn, and never more discs than the
        // framebuffer has pixel columns; for example, 2048 samples on a 720-wide buffer give 720
        // discs.
        int points=m_AudioSource.GetWaveData(false).m_WaveData.length/2;
        if(points>framebuffer.GetWidth())
            points=framebuffer.GetWidth();

        m_ColorAngle1+=0.05f*(float)timepassed;
        if(m_ColorAngle1>Math.PI*2.0)
            m_ColorAngle1-=Math.PI*2.0;
        m_ColorAngle2-=0.06f*(float)timepassed;
        if(m_ColorAngle2<0)
            m_ColorAngle2+=Math.PI*2.0;

        // Each channel is a sine of the phase mapped to 0..1, with its own offset and rate. The
        // RGB triple is then divided by its length, so every tint has vector length 1.
        m_TmpColor1[0]=((float)Math.sin(m_ColorAngle1)+1.f)*0.5f;
        m_TmpColor1[1]=((float)Math.sin((m_ColorAngle1+2.f)*1.1f)+1.f)*0.5f;
        m_TmpColor1[2]=((float)Math.sin((m_ColorAngle1+1.f)*0.9f)+1.f)*0.5f;
        {
            float length=(float)Math.sqrt(m_TmpColor1[0]*m_TmpColor1[0]+m_TmpColor1[1]*m_TmpColor1[1]+m_TmpColor1[2]*m_TmpColor1[2]);
            m_TmpColor1[0]/=length;
            m_TmpColor1[1]/=length;
            m_TmpColor1[2]/= length;
        }
        m_TmpColor1[3]=1.0f;

        m_TmpColor2[0]=((float)Math.sin(m_ColorAngle2)+1.f)*0.5f;
        m_TmpColor2[1]=((float)Math.sin((m_ColorAngle2+2.f)*1.1f)+1.f)*0.5f;
        m_TmpColor2[2]=((float)Math.sin((m_ColorAngle2+1.f)*0.9f)+1.f)*0.5f;
        {
            float length=(float)Math.sqrt(m_TmpColor2[0]*m_TmpColor2[0]+m_TmpColor2[1]*m_TmpColor2[1]+m_TmpColor2[2]*m_TmpColor2[2]);
            m_TmpColor2[0]/=length;
            m_TmpColor2[1]/=length;
            m_TmpColor2[2]/= length;
        }
        m_TmpColor2[3]=1.0f;

        m_TmpColor3[3]=1.0f;

        for(int i=0;i<points;i++)
        {

            float x=(float)i/(float)points;
            x=x*2.f-1.f;
            float y=((float)m_AudioSource.GetWaveData(false).m_WaveData[i]/(float)Short.MAX_VALUE);
            y*=outerMaxRadius;
            // Disc centers follow a Lissajous-like path of radius 0.4 whose phase moves with
            // m_ColorAngle1, so the whole curve drifts as the colors change.
            float yoffs=(float)Math.sin((float)i/(float)points*10.f+m_ColorAngle1*20.f)*0.4f;
            float xoffs=(float)Math.cos((float)i/(float)points*11.f+m_ColorAngle1*18.f)*0.4f;

            // The horizontal half-size is divided by aspect so discs stay round. At aspect 1.78, a
            // half-size of 0.4 gives a half-width of about 0.225; a negative sample swaps the
            // corners.
            float x1=xoffs-y/(aspect);
            float x2=xoffs+y/(aspect);
            float y1=yoffs-y;
            float y2=yoffs+y;

            // The blend factor is 0 at the first disc and just under 1 at the last, so the tint
            // runs from color 1 toward color 2.
            float colorlerpval=(float)i/(float)points;

            m_TmpColor3[0]=MathHelper.lerp(m_TmpColor1[0],m_TmpColor2[0],colorlerpval);
            m_TmpColor3[1]=MathHelper.lerp(m_TmpColor1[1],m_TmpColor2[1],colorlerpval);
            m_TmpColor3[2]=MathHelper.lerp(m_TmpColor1[2],m_TmpColor2[2],colorlerpval);

            m_BitmapHelperOGL.addBlendBitmapColored(discs,x1,y1,x2,y2,m_TmpColor3);
        }

        framebuffer.StopRenderingToMe();
    }


    @Override
    public boolean canHandleDoubleScreenSize()
    {
        return false;
    }


}
