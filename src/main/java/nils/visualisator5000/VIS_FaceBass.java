/*
 * Draws a face image over the whole framebuffer, then redraws a rectangular hotspot of it
 * magnified by the current bass energy. The magnified center is surrounded by a ring of quads. The
 * ring's outer edge samples the image exactly where it lies, and its inner edge matches the
 * magnified center, so the zoom blends into the untouched background. InitOGL must run before
 * DrawFrameOGL to store the helper, audio source and screen size; the other lifecycle and touch
 * methods do nothing.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_FaceBass implements IVisualiser
{
	private ISoundRecorder m_AudioSource=null;
	private Context m_Context;
    private int m_Width,m_Height;

    /**
     * The hotspot is given in normalized device coordinates: center (-0.2, 0.1), size 0.6 by 1.2,
     * so it spans x -0.5..0.1 and y -0.5..0.7. The ring's outer rectangle is this size times 1.7.
     * That factor must stay above the largest zoom of 1.5, or the ring quads fold over.
     */
    private float hotspotCenterX=-0.2f;
    private float hotspotCenterY=0.1f;
    private float hotspotSizeX=0.6f;
    private float hotspotSizeY=1.2f;
    private float hotspotOuterSizeScale=1.7f;


    protected BitmapHelperOGL m_BitmapHelperOGL=null;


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
    boolean bFlip=true;
    float angle=0;

    @Override
    public void DrawFrameOGL(FrameBuffer framebuffer,double timepassed)
    {
        // Refreshes the spectrum before the sub-band energy query later in this frame.
        m_AudioSource.GetWaveData(false).UpdateFFT();

        int facebass=m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.DefaultFaceBass);

        GLES20.glViewport(0,0,m_Width,m_Height);

        float aspect=((float)framebuffer.GetWidth()/(float)framebuffer.GetHeight());
        m_BitmapHelperOGL.FillBuffer(framebuffer,0.0f,0.f,0.f);

        GLES20.glViewport(0, 0, framebuffer.GetWidth(), framebuffer.GetHeight());
        framebuffer.StartRenderingToMe();

        // Full-framebuffer quad with vertices listed top-left, top-right, bottom-right,
        // bottom-left. Its UVs fix the mapping used everywhere below: u = x/2 + 0.5 and v = 1 -
        // (y/2 + 0.5), so v grows downward.
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                -1,1,0,
                1,1,0,
                1,-1,0,
                -1,-1,0,
                0,0,
                1,0,
                1,1,
                0,1);

        //the hotspot grows with the bass energy
        float lowval=m_AudioSource.GetWaveData(false).GetEnergyInSubBand(1.f,80.f);
        // The zoom is 1 plus 0.75 times the energy raised to 0.75, clamped to 1..1.5. Energy 0.5
        // gives about 1 + 0.595*0.75 ≈ 1.446; energy above about 0.58 hits the 1.5 cap.
        float extrascaleval=1.f+MathHelper.clamp((float)Math.pow(lowval,0.75f)*0.75f,0.f,0.5f);

        // Only the size scales and the center stays fixed, so the zoom grows evenly around it. At
        // 1.5 the hotspot spans x -0.65..0.25 and y -0.8..1.0.
        float localHotspotSizeX=hotspotSizeX*extrascaleval;
        float localHotspotSizeY=hotspotSizeY*extrascaleval;

        //scaled inner rectangle (x1/y1 = left/bottom, x2/y2 = right/top)
        float hotspot_x1=hotspotCenterX-localHotspotSizeX/2.f;
        float hotspot_y1=hotspotCenterY-localHotspotSizeY/2.f;
        float hotspot_x2=hotspotCenterX+localHotspotSizeX/2.f;
        float hotspot_y2=hotspotCenterY+localHotspotSizeY/2.f;

        //texture coordinates of the unscaled inner rectangle (v1 = top, v2 = bottom)
        float u1_oldsize=(hotspotCenterX-hotspotSizeX/2.f)/2.f+0.5f;
        // The top edge (larger y) gives the smaller v because v runs downward. For the unscaled
        // hotspot, u spans 0.25..0.55 and v spans 0.15..0.75.
        float v1_oldsize=1-((hotspotCenterY+hotspotSizeY/2.f)/2.f+0.5f);
        float u2_oldsize=(hotspotCenterX+hotspotSizeX/2.f)/2.f+0.5f;
        float v2_oldsize=1-((hotspotCenterY-hotspotSizeY/2.f)/2.f+0.5f);

        //texture coordinates of the scaled inner rectangle
        float u1_scaled=(hotspotCenterX-localHotspotSizeX/2.f)/2.f+0.5f;
        // These are where the scaled rectangle's edges fall in the untouched image; the ring uses
        // them on its outer side to line up with the background. The center quad is drawn at the
        // scaled rectangle with the unscaled UVs, which magnifies that region by the zoom.
        float v1_scaled=1-((hotspotCenterY+localHotspotSizeY/2.f)/2.f+0.5f);
        float u2_scaled=(hotspotCenterX+localHotspotSizeX/2.f)/2.f+0.5f;
        float v2_scaled=1-((hotspotCenterY-localHotspotSizeY/2.f)/2.f+0.5f);

        //render the center(inner) part of the logo
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x1,hotspot_y2,0.f,
                hotspot_x2,hotspot_y2,0.f,
                hotspot_x2,hotspot_y1,0.f,
                hotspot_x1,hotspot_y1,0.f,
                u1_oldsize,v1_oldsize,
                u2_oldsize,v1_oldsize,
                u2_oldsize,v2_oldsize,
                u1_oldsize,v2_oldsize
        );

        // The outer rectangle is 1.02 by 2.04, spanning x -0.71..0.31 and y -0.92..1.12. Its top
        // edge lies above the visible range at 1.
        float outerSizeX=hotspotSizeX*hotspotOuterSizeScale;
        float outerSizeY=hotspotSizeY*hotspotOuterSizeScale;

        float outer_x1=hotspotCenterX-outerSizeX/2.f;
        float outer_y1=hotspotCenterY-outerSizeY/2.f;
        float outer_x2=hotspotCenterX+outerSizeX/2.f;
        float outer_y2=hotspotCenterY+outerSizeY/2.f;
        // Outer UVs use the same position-to-texture mapping as the background quad, so the ring's
        // outer boundary shows the pixels beneath it; for the top edge, outer_v1 is -0.06.
        float outer_u1=(hotspotCenterX-outerSizeX/2.f)/2.f+0.5f;
        float outer_v1=1-((hotspotCenterY+outerSizeY/2.f)/2.f+0.5f);
        float outer_u2=(hotspotCenterX+outerSizeX/2.f)/2.f+0.5f;
        float outer_v2=1-((hotspotCenterY-outerSizeY/2.f)/2.f+0.5f);

        // Each ring side is drawn as two quads split at its midpoint, where the UV is set to the
        // midpoint of both the scaled outer range and the unscaled inner range. Top and bottom use
        // this half-width; left and right compute the vertical midpoint inline.
        float halfwidth=(hotspot_x2-hotspot_x1)/2.f;

        //top
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x1,outer_y2,0.f,
                hotspot_x1+halfwidth,outer_y2,0.f,
                hotspot_x1+halfwidth,hotspot_y2,0.f,
                hotspot_x1,hotspot_y2,0.f,
                u1_scaled,outer_v1,
                u2_scaled-(u2_scaled-u1_scaled)/2.f,outer_v1,
                u2_oldsize-(u2_oldsize-u1_oldsize)/2.f,v1_oldsize,
                u1_oldsize,v1_oldsize
        );
        // Right half of the top side. Its outer edge at outer_y2 samples the image where it lies,
        // and its inner edge at hotspot_y2 samples the unscaled hotspot's top edge, so the image
        // is squeezed into the band between them.
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x1+halfwidth,outer_y2,0.f,
                hotspot_x2,outer_y2,0.f,
                hotspot_x2,hotspot_y2,0.f,
                hotspot_x1+halfwidth,hotspot_y2,0.f,
                u2_scaled-(u2_scaled-u1_scaled)/2.f,outer_v1,
                u2_scaled,outer_v1,
                u2_oldsize,v1_oldsize,
                u2_oldsize-(u2_oldsize-u1_oldsize)/2.f,v1_oldsize
        );

        //right
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x2,hotspot_y2,0.f,
                outer_x2,hotspot_y2,0.f,
                outer_x2,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                hotspot_x2,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                u2_oldsize,v1_oldsize,
                outer_u2,v1_scaled,
                outer_u2,v1_scaled+(v2_scaled-v1_scaled)/2.f,
                u2_oldsize,v1_oldsize+(v2_oldsize-v1_oldsize)/2.f
        );
        // Lower half of the right side. Its top edge reuses the midpoint UVs of the upper half, so
        // both halves sample the same texture along their shared edge.
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x2,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                outer_x2,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                outer_x2,hotspot_y1,0.f,
                hotspot_x2,hotspot_y1,0.f,
                u2_oldsize,v1_oldsize+(v2_oldsize-v1_oldsize)/2.f,
                outer_u2,v1_scaled+(v2_scaled-v1_scaled)/2.f,
                outer_u2,v2_scaled,
                u2_oldsize,v2_oldsize
        );

        //bottom
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x1,outer_y1,0.f,
                hotspot_x1+(hotspot_x2-hotspot_x1)/2.f,outer_y1,0.f,
                hotspot_x1+(hotspot_x2-hotspot_x1)/2.f,hotspot_y1,0.f,
                hotspot_x1,hotspot_y1,0.f,
                u1_scaled,outer_v2,
                u1_scaled+(u2_scaled-u1_scaled)/2.f,outer_v2,
                u1_oldsize+(u2_oldsize-u1_oldsize)/2.f,v2_oldsize,
                u1_oldsize,v2_oldsize
        );
        // Right half of the bottom side, mirroring the top halves with outer_v2 and v2_oldsize.
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x1+(hotspot_x2-hotspot_x1)/2.f,outer_y1,0.f,
                hotspot_x2,outer_y1,0.f,
                hotspot_x2,hotspot_y1,0.f,
                hotspot_x1+(hotspot_x2-hotspot_x1)/2.f,hotspot_y1,0.f,
                u1_scaled+(u2_scaled-u1_scaled)/2.f,outer_v2,
                u2_scaled,outer_v2,
                u2_oldsize,v2_oldsize,
                u1_oldsize+(u2_oldsize-u1_oldsize)/2.f,v2_oldsize
        );

        //left
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x1,hotspot_y2,0.f,
                outer_x1,hotspot_y2,0.f,
                outer_x1,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                hotspot_x1,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                u1_oldsize,v1_oldsize,
                outer_u1,v1_scaled,
                outer_u1,v1_scaled+(v2_scaled-v1_scaled)/2.f,
                u1_oldsize,v1_oldsize+(v2_oldsize-v1_oldsize)/2.f
        );
        // Lower half of the left side, mirroring the right side with outer_u1 and u1_oldsize.
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                hotspot_x1,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                outer_x1,hotspot_y2+(hotspot_y1-hotspot_y2)/2.f,0.f,
                outer_x1,hotspot_y1,0.f,
                hotspot_x1,hotspot_y1,0.f,
                u1_oldsize,v1_oldsize+(v2_oldsize-v1_oldsize)/2.f,
                outer_u1,v1_scaled+(v2_scaled-v1_scaled)/2.f,
                outer_u1,v2_scaled,
                u1_oldsize,v2_oldsize
        );

        //corners
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                outer_x1,outer_y2,0.f,
                hotspot_x1,outer_y2,0.f,
                hotspot_x1,hotspot_y2,0.f,
                outer_x1,hotspot_y2,0.f,
                outer_u1,outer_v1,
                u1_scaled,outer_v1,
                u1_oldsize,v1_oldsize,
                outer_u1,v1_scaled
        );
        // Each corner quad keeps the background mapping at three vertices and pins only its inner
        // vertex to the unscaled hotspot corner, so it joins both adjacent sides and the
        // background. This one is the top-right corner; the top-left was drawn just before it.
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                outer_x2,outer_y2,0.f,
                hotspot_x2,outer_y2,0.f,
                hotspot_x2,hotspot_y2,0.f,
                outer_x2,hotspot_y2,0.f,
                outer_u2,outer_v1,
                u2_scaled,outer_v1,
                u2_oldsize,v1_oldsize,
                outer_u2,v1_scaled
        );
        // Bottom-left corner, using outer_v2 and v2_scaled along its outer edges.
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                outer_x1,outer_y1,0.f,
                hotspot_x1,outer_y1,0.f,
                hotspot_x1,hotspot_y1,0.f,
                outer_x1,hotspot_y1,0.f,
                outer_u1,outer_v2,
                u1_scaled,outer_v2,
                u1_oldsize,v2_oldsize,
                outer_u1,v2_scaled
        );
        m_BitmapHelperOGL.RenderTexturedQuad_FullyCustomSize_CustomUV(facebass,
                outer_x2,outer_y1,0.f,
                hotspot_x2,outer_y1,0.f,
                hotspot_x2,hotspot_y1,0.f,
                outer_x2,hotspot_y1,0.f,
                outer_u2,outer_v2,
                u2_scaled,outer_v2,
                u2_oldsize,v2_oldsize,
                outer_u2,v2_scaled
        );

        framebuffer.StopRenderingToMe();
    }


    @Override
    public boolean canHandleDoubleScreenSize()
    {
        return false;
    }
}
