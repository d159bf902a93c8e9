/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context, builds a VisualiserViewOGLRenderer from
 * the settings it receives, and passes touch, playlist, state and recording calls on to that
 * renderer. Previous, Pause, Cycle and Next go through queueEvent, so the visualisation manager is
 * changed on the render thread; the other methods call the renderer directly on the caller's
 * thread. Pause and Cycle also ask the main activity to show a toast before queuing the change.
 */
package nils.visualisator5000;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

class VisualiserViewOGL extends GLSurfaceView implements View.OnTouchListener
{
    public static final boolean debugLog = false;

	public VisualiserViewOGL(Context context,
                            int audioSource,
                            int quality,
                            boolean bAutoCycle,
                            float cycleTime,
                            boolean[] toggleList,
                            MainActivity mainActivity, 
                            boolean bShuffle,
                            boolean bDoSilenceDetection,
                            boolean bDoTimer)
	{
		super(context);
        // Must come before setRenderer, since GLSurfaceView needs the context version fixed before
        // the renderer is attached.
        setEGLContextClientVersion(2);// Pick an OpenGL ES 2.0 context.

        m_Context = context;

        m_MainActivity = mainActivity;

        setOnTouchListener(this);

        // Set the Renderer for drawing on the GLSurfaceView
        m_Renderer = new VisualiserViewOGLRenderer(context,audioSource,quality,bAutoCycle,cycleTime,toggleList, m_MainActivity, null, false,bShuffle, bDoSilenceDetection, m_MainActivity.getApplication(),bDoTimer);
        // Starts the render thread; GLSurfaceView allows this only once per view.
        setRenderer(m_Renderer);
	}

    /**
     * Pauses the GL thread before closing the renderer, so no frame is drawn while it shuts down.
     */
    public void Close()
    {
        onPause();
        m_Renderer.Close(true);
    }


public MainActivity m_MainActivity;
	
	protected VisualiserViewOGLRenderer m_Renderer;
	public  Context m_Context;

    /**
     * Returning true consumes the touch, so the view keeps getting the move and up events of the
     * same gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        m_Renderer.onTouch(v, event);

        // Important: always return true!
        return true;
    }

    public void PreviousClicked()
    {
        // The runnable runs on the render thread between frames, keeping manager changes off the
        // UI thread.
        queueEvent(new Runnable() {
            // This method will be called on the rendering
            // thread:
            public void run() {
                m_Renderer.GetVisManager().PreviousClicked();
            }});
    }

    public void PauseClicked()
    {
        // The toast request is made at once, before the queued pause has run on the render thread.
        m_MainActivity.RequestToastDisplayFromDifferentThread("Visualisation playlist is now PAUSED");
        queueEvent(new Runnable() {
            // This method will be called on the rendering
            // thread:
            public void run() {
                m_Renderer.GetVisManager().PauseClicked();
            }});
    }

    public void CycleClicked()
    {
        m_MainActivity.RequestToastDisplayFromDifferentThread("Visualisation playlist is now CYCLING");
        queueEvent(new Runnable() {
            // This method will be called on the rendering
            // thread:
            public void run() {
                m_Renderer.GetVisManager().CycleClicked();
            }});
    }

    public void NextClicked()
    {
        queueEvent(new Runnable() {
            // This method will be called on the rendering
            // thread:
            public void run() {
                m_Renderer.GetVisManager().NextClicked();
            }});
    }

    /**
     * Called directly on the caller's thread, not queued like the playlist buttons.
     */
    public void ResetUItimer()
    {
        m_Renderer.ResetUItimer();
    }

    public void SaveFrame()
    {
        m_Renderer.SaveFrame();
    }

    public int getCurrentVis()
    {
        // Gives 0 while the renderer has no visualisation manager yet.
        return (m_Renderer.GetVisManager() != null) ? m_Renderer.GetVisManager().getCurrentVis() : 0;
    }

    public void setSavedVisId(int visNumber)
    {
        // Ignored when no manager exists yet, so an id set that early is lost.
        if (m_Renderer.GetVisManager() != null)
            m_Renderer.GetVisManager().setSavedVisID(visNumber);
    }

    public void SaveInstanceState(Bundle savedInstanceState)
    {
        m_Renderer.SaveInstanceState(savedInstanceState);
    }

    public void RestoreInstanceState(Bundle savedInstanceState)
    {
        m_Renderer.RestoreInstanceState(savedInstanceState);
    }

    public void PauseRecording()
    {
        m_Renderer.PauseRecording();
    }

    public void ResumeRecording()
    {
        m_Renderer.ResumeRecording();
    }

    public VisualiserViewOGLRenderer GetRenderer()
    {
        return m_Renderer;
    }

}
