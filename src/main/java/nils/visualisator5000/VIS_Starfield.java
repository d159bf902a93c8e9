/*
 * Draws a fading starfield with three additively blended, blurred balls whose orbit size and speed
 * follow the audio volume. InitOGL creates the Starfield and derives the ball size, and
 * AllocateDataOGL takes three pool buffers. Each frame the stored starfield image is faded into
 * the target, the stars are updated and drawn, and the target is saved back into m_StarfieldFrame
 * for the next fade. The balls follow the same fade-then-draw pattern through m_TmpFrame and
 * m_ElectronFrame. That layer is blurred and added onto the target last.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Starfield implements IVisualiser {

	private ISoundRecorder m_AudioSource = null;
    private int m_Width;
    private int m_Height;
    private int m_SmallestDimension;
    /**
     * A quarter of the smaller screen side, computed with integer division, used to size each ball
     * relative to m_SmallestDimension.
     */
    private int m_DestDimension;
    private Context m_Context = null;
    protected BitmapHelperOGL m_BitmapHelperOGL = null;

    private FrameBuffer m_StarfieldFrame = null;
    private FrameBuffer m_ElectronFrame = null;
    private FrameBuffer m_TmpFrame = null;
    private Starfield   m_Starfield;

    /**
     * Refreshed at the start of every DrawFrameOGL, so DrawElectronsOGL must run after that
     * lookup.
     */
    private int m_RedBallHandle;
    private int m_GreenBallHandle;
    private int m_BlueBallHandle;        
    /**
     * Advances faster with louder audio; see the update at the end of DrawElectronsOGL.
     */
    private float m_ElectronAngle = 0.0f;
    
    
		    
	@Override
	public void onTouch(MotionEvent event, int parentWidth, int parentHeight) {					
	}
	
	@Override
	public void InitOGL(int w, int h, ISoundRecorder _AudioSource, Context c, BitmapHelperOGL _BitmapHelperOGL, MainActivity mainactivity)
	{		
		m_BitmapHelperOGL = _BitmapHelperOGL;

		m_AudioSource = _AudioSource;
		m_Width = w;
        m_Height = h;
        m_Context = c;
        
        m_SmallestDimension = Math.min(m_Width, m_Height); 
        m_DestDimension = m_SmallestDimension / 4;
		
        //Init starfield
        m_Starfield = new Starfield(250, m_BitmapHelperOGL);     
	}
	
	@Override
	public void AllocateDataOGL(Application app)
	{
        m_StarfieldFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
        m_ElectronFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
        m_TmpFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);

        //fill with black for the beginning...

        m_BitmapHelperOGL.FillBuffer(m_StarfieldFrame, 0, 0, 0);
        m_BitmapHelperOGL.FillBuffer(m_ElectronFrame, 0, 0, 0);        
        m_BitmapHelperOGL.FillBuffer(m_TmpFrame, 0, 0, 0);  
        
	}
	
	@Override
	public void FreeDataOGL()
	{
        m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_StarfieldFrame);
        m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_ElectronFrame);
        m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_TmpFrame);        
	}
	
	@Override
	public void DrawFrameOGL(FrameBuffer targetBuffer, double elapsedSeconds)
	{    
        m_RedBallHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.RedBall);
        m_GreenBallHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.GreenBall);
        m_BlueBallHandle = m_BitmapHelperOGL.GetTextureHandle(BitmapHelperOGL.BlueBall);

        GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight());
        
        // fade the previous starfield frame instead of clearing it, leaving trails
        m_BitmapHelperOGL.DarkenByFactor(m_StarfieldFrame, targetBuffer, 200f/255f);
        m_Starfield.Update(0.03d);
        m_Starfield.DrawOGL(targetBuffer);
        // Saving the target here, before the balls are added, keeps the balls out of the starfield
        // trail buffer.
        m_BitmapHelperOGL.CopyBuffer(targetBuffer, m_StarfieldFrame);
        
        m_BitmapHelperOGL.DarkenByFactor(m_ElectronFrame, m_TmpFrame, 200f/255f);
        
        DrawElectronsOGL(m_TmpFrame);
        
        // The blurred result becomes the new m_ElectronFrame, so the next frame fades an already
        // blurred image and the ball trails soften over time.
        m_BitmapHelperOGL.BoxBlurTwoByTwo(m_TmpFrame, m_ElectronFrame);
        
        m_BitmapHelperOGL.AddBlendFrame(m_ElectronFrame, targetBuffer);

	}

   private void DrawElectronsOGL(FrameBuffer targetBuffer)
    {
        targetBuffer.StartRenderingToMe();
        
        float volume = m_AudioSource.GetWaveData(false).GetVolume();
        // Scales the orbit radius. Since each offset is a product of two sines or cosines in
        // -1..1, x0 and y0 stay within ±1.5 times the volume.
        volume *= 1.5f;
        
        // Multiplying the ball height by width/height keeps the balls round on a non-square
        // buffer. For example, at 1280x720 the width is 180/720 = 0.25 and the height about 0.444.
        float ratio = (float)targetBuffer.GetWidth() / targetBuffer.GetHeight();
        
        // Multiplying two waves with unrelated frequencies gives a wandering, non-circular path;
        // each ball uses its own phase offset and frequencies so the three paths differ.
        float x0 = ((float)Math.sin(m_ElectronAngle)*(float)Math.sin(m_ElectronAngle*0.7f)*volume);
        float y0 = ((float)Math.cos(m_ElectronAngle)*(float)Math.cos(m_ElectronAngle*1.1f)*volume);
        float x1 = x0 + (float)m_DestDimension/m_SmallestDimension;
        float y1 = y0 + ((float)m_DestDimension*ratio)/m_SmallestDimension;
        
        m_BitmapHelperOGL.addBlendBitmap(m_RedBallHandle,
                                         x0,
                                         y0,
                                         x1,
                                         y1);

        float ballAngle = m_ElectronAngle + 0.5f;
        x0 = ((float)Math.sin(ballAngle*1.1f)*(float)Math.sin(ballAngle*0.9f)*volume);
        y0 = ((float)Math.cos(ballAngle*0.8f)*(float)Math.cos(ballAngle*1.2f)*volume);
        x1 = x0 + (float)m_DestDimension/m_SmallestDimension;
        y1 = y0 + ((float)m_DestDimension*ratio)/m_SmallestDimension;
        
        m_BitmapHelperOGL.addBlendBitmap(m_GreenBallHandle,
                                         x0,
                                         y0,
                                         x1,
                                         y1);
        
        ballAngle = m_ElectronAngle + 0.7f;
        x0 = ((float)Math.sin(ballAngle*0.9f)*(float)Math.sin(ballAngle*1.3f)*volume);
        y0 = ((float)Math.cos(ballAngle*0.6f)*(float)Math.cos(ballAngle*0.8f)*volume);
        x1 = x0 + (float)m_DestDimension/m_SmallestDimension;
        y1 = y0 + ((float)m_DestDimension*ratio)/m_SmallestDimension;
        
        m_BitmapHelperOGL.addBlendBitmap(m_BlueBallHandle,
                                         x0,
                                         y0,
                                         x1,
                                         y1);
        
        // Re-read without the 1.5 scaling. With volume 0.5 the angle grows by 0.01 + 0.09 = 0.1
        // per frame, and in silence by 0.01.
        volume = m_AudioSource.GetWaveData(false).GetVolume();
        m_ElectronAngle+=0.01f + volume*0.18f;
        
        targetBuffer.StopRenderingToMe();
    }
	@Override
	public void CloseOGL()
	{
        // Cleared here and recomputed only by InitOGL.
        m_SmallestDimension = 0;
        m_DestDimension = 0;
        m_Starfield = null;			
	}
	
	@Override
    public boolean canHandleDoubleScreenSize() { 
        return false;
    }
}
