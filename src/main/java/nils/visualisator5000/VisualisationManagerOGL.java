/*
 * Drives a set of registered visualisers on an OpenGL surface, showing one at a time and moving
 * between them either on a timer with a cross-fade or by user steps. RegisterVisualisation must
 * fill the list before Init, which sizes the off-screen frame buffers, sets up every visualiser
 * and allocates data only for the current one; DrawFrame is then called each frame with the
 * elapsed time. Visualisers hold heavy data only while shown or fading in, and each switch path
 * frees the outgoing one and allocates the incoming one, tracked by a per-entry flag. DrawFrame
 * also watches the audio volume for silence, and saved state can arrive before Init and is applied
 * at its end.
 */
package nils.visualisator5000;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Random;

import nils.engine5000.FrameBuffer;

public class VisualisationManagerOGL	// Manages multiple visualisations. (Cycling, cross-fading)
{
	protected static final boolean debuglog = false;
	/**
	 * One slot per registered visualiser; m_DataAllocated is true from an AllocateDataOGL call
	 * until the matching FreeDataOGL, and Close counts these flags.
	 */
	protected class VisualisationEntry
	{
		public IVisualiser	m_Visualisation;
		public String		m_Name;
		public boolean		m_DataAllocated = false;
	};
	
	/**
	 * Only slots 0 to m_NumVisualisations-1 are in use, up to the fixed capacity of 256 entries.
	 */
	protected VisualisationEntry			m_RegisteredVisualisations[] = new VisualisationEntry[256];
	protected int							m_NumVisualisations = 0;
	/**
	 * An index into the array, not a stable id: shuffling reorders entries, so the same index can
	 * name a different visualiser.
	 */
	protected int							m_CurrentVisualisation = 0;
	/**
	 * Accumulated elapsed time; m_TimeInCurrentVis counts up to m_CycleTime before a cross-fade
	 * starts, then m_TimeInTransition runs up to m_TransitionTime.
	 */
	protected double						m_TimeInCurrentVis = 0;
	protected double						m_TimeInTransition = 0;
	protected double						m_TransitionTime = 2.0f;
	protected float							m_CycleTime;
	protected boolean						m_bAutoCycle = true;
	/**
	 * Set by Init when the logical width differs from the real screen width; then visualisers that
	 * accept it draw into a buffer twice the size in each dimension.
	 */
	protected boolean						m_bHasDoubles = false;
	protected VisualiserViewOGLRenderer 	m_Renderer = null;
	private boolean							m_bAllowDoubleRes;
	private int								m_Width;
	private int								m_Height;
	protected FrameBuffer					m_VirtualScreen;
	protected FrameBuffer					m_VirtualScreenDouble;
	protected FrameBuffer					m_CrossFadeVirtualScreen1;
	protected FrameBuffer					m_CrossFadeVirtualScreen2;
	protected ISoundRecorder				m_AudioSource = null;
	/**
	 * Time the volume has stayed exactly the same between frames; past 3.0 the audio source is
	 * switched to fake output.
	 */
	protected double						m_SilentTime = 0.0f;
	protected float							m_PrevVolume = 0.0f;
	/**
	 * True while the silence dialog has been requested and not yet hidden, so the request is sent
	 * once per silent spell.
	 */
	private boolean							m_bShowingProgressDialog = false;
	private boolean							m_bInitialised = false;
	/**
	 * Bundle received by RestoreInstanceState before Init; applied and cleared at the end of Init.
	 */
	private Bundle							m_PendingRestoreState = null;
	private boolean							m_bShuffle = false;
	protected boolean						m_bDoSilenceDetection = false;
	private Random							m_Random = new Random();
	protected Application					m_Application = null;

	
	public void Init(int width, int height, ISoundRecorder audioSource, boolean bAutoCycle, float cycleTime, VisualiserViewOGLRenderer renderer, boolean bShuffle, boolean doSilenceDetection, Application application)
	{
		m_Application = application;
		m_bShuffle = bShuffle;
		m_AudioSource = audioSource;
		m_Renderer = renderer;
		m_Width = width;
		m_Height = height;
		m_bDoSilenceDetection = doSilenceDetection;
		// Double-size rendering depends only on the width comparison; the height is not compared.
		if(width != m_Renderer.getRealScreenWidth())
			m_bHasDoubles = true;
		
		// Every registered visualiser gets its OpenGL setup here, so registration must come first;
		// e.g. with a 320x240 logical size and a wider real screen, a double-capable visualiser is
		// set up at 640x480.
		for(int i = 0; i < m_NumVisualisations; ++i)
		{
			int tWidth = width;
			int tHeight = height;
			if(m_RegisteredVisualisations[i].m_Visualisation.canHandleDoubleScreenSize())
			{
				if(m_bHasDoubles)
				{
					tWidth *= 2;
					tHeight *= 2;
				}
			}
			m_RegisteredVisualisations[i].m_Visualisation.InitOGL(tWidth, tHeight, audioSource, m_Renderer.m_Context, renderer.m_BitmapHelperOGL, renderer.m_MainActivity);
			m_RegisteredVisualisations[i].m_DataAllocated = false;
		}
		
		// Shuffling happens before any data is allocated, so any entry, including index 0, may
		// move.
		if(m_bShuffle)
			ShuffleVisualisations(true);
		
		m_VirtualScreen = new FrameBuffer();
		m_VirtualScreen.Init(width, height, true, true, false);
		m_CrossFadeVirtualScreen1 = new FrameBuffer();
		m_CrossFadeVirtualScreen1.Init(width, height, true, true, false);
		m_CrossFadeVirtualScreen2 = new FrameBuffer();
		m_CrossFadeVirtualScreen2.Init(width, height, true, true, false);
		if(m_bHasDoubles)
		{
			m_VirtualScreenDouble = new FrameBuffer();
			m_VirtualScreenDouble.Init(width*2, height*2, true, true, false);
		}
		
		// Buffers start black so the first frames and cross-fades show no leftover contents.
		m_Renderer.m_BitmapHelperOGL.FillBuffer(m_VirtualScreen, 0.0f, 0.0f, 0.0f);
		m_Renderer.m_BitmapHelperOGL.FillBuffer(m_CrossFadeVirtualScreen1, 0.0f, 0.0f, 0.0f);
		m_Renderer.m_BitmapHelperOGL.FillBuffer(m_CrossFadeVirtualScreen2, 0.0f, 0.0f, 0.0f);
		if(m_bHasDoubles)
			m_Renderer.m_BitmapHelperOGL.FillBuffer(m_VirtualScreenDouble, 0.0f, 0.0f, 0.0f);
		
		m_CycleTime = cycleTime;
		m_bAutoCycle = bAutoCycle;
		
		// Only the current visualiser holds data after Init; the next one is allocated lazily when
		// a cross-fade begins.
		m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.AllocateDataOGL(m_Application);
		m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = true;

		m_bInitialised = true;
		
		// Applied only after the allocation above, because RestoreInstanceState frees the current
		// entry's data before allocating the saved one.
		if(m_PendingRestoreState != null)
		{
			RestoreInstanceState(m_PendingRestoreState);
			m_PendingRestoreState = null;
		}

		AnalyticsTrackVisualisation(m_CurrentVisualisation);
	}

	
	public void Close()
	{
		int numAllocated = 0;
		for(int i = 0; i < m_NumVisualisations; ++i)
		{
			if(m_RegisteredVisualisations[i].m_DataAllocated)
				++numAllocated;
		}
		// Two entries can be allocated at once, the shown one and the one fading in, so only more
		// than two triggers the warning toast.
		if(numAllocated > 2)
		{
			if(m_Renderer.m_MainActivity != null)
			{
				String s = String.format("Memory leak warning: '%s' visualisations are in allocated state", numAllocated);
				m_Renderer.m_MainActivity.RequestToastDisplayFromDifferentThread(s);
			}
		}
		
		// Must run before m_bInitialised is cleared, since CloseOGL is only called on visualisers
		// while initialised.
		ClearVisualisationList();
		
		// Frame buffers exist only after Init, hence the guard; the double buffer exists only when
		// m_bHasDoubles was set.
		if(m_bInitialised)
		{
			m_VirtualScreen.FreeOpenGLHandles();
			m_CrossFadeVirtualScreen1.FreeOpenGLHandles();
			m_CrossFadeVirtualScreen2.FreeOpenGLHandles();
			if(m_bHasDoubles)
				m_VirtualScreenDouble.FreeOpenGLHandles();
		}

		m_bInitialised = false;
	}
	
	
	/**
	 * Renders one frame to the real screen and then runs silence detection; elapsed is the time
	 * since the previous call and drives both the cycle timers and the silent timer.
	 */
	public void DrawFrame(double elapsed)
	{
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);					// Set the background frame color
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		
		// Cycling needs at least two entries; with one, the cycle timers never advance.
		if(m_bAutoCycle && m_NumVisualisations > 1)
		{
			m_TimeInCurrentVis += elapsed;
			// Once the cycle time is exceeded, every frame is part of the cross-fade until the
			// transition time also passes.
			if(m_TimeInCurrentVis > m_CycleTime)
			{
				m_TimeInTransition += elapsed;
				// The blend weight grows linearly, e.g. with m_TransitionTime 2.0 and 0.5
				// accumulated, alpha is 0.25; clamping holds it at 1.0 on the last frame, where
				// the time overshoots.
				float alpha = (float)( m_TimeInTransition / m_TransitionTime );
				alpha = MathHelper.clamp(alpha, 0.0f, 1.0f);
				
				// During a cross-fade both visualisers draw at the logical size, even
				// double-capable ones, because the cross-fade buffers are width by height.
				GLES20.glViewport(0, 0, m_Width, m_Height);
				m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.DrawFrameOGL(m_CrossFadeVirtualScreen1, elapsed);
				FrameBuffer tmpF1 = m_CrossFadeVirtualScreen1;
				// The incoming visualiser's data is allocated on the first transition frame; the
				// flag stays set, so later frames and the switch below don't allocate again.
				if(!m_RegisteredVisualisations[(m_CurrentVisualisation+1) % m_NumVisualisations].m_DataAllocated)
				{
					m_RegisteredVisualisations[(m_CurrentVisualisation+1) % m_NumVisualisations].m_DataAllocated = true;
					m_RegisteredVisualisations[(m_CurrentVisualisation+1) % m_NumVisualisations].m_Visualisation.AllocateDataOGL(m_Application);
				}
				GLES20.glViewport(0, 0, m_Width, m_Height);
				m_RegisteredVisualisations[(m_CurrentVisualisation+1) % m_NumVisualisations].m_Visualisation.DrawFrameOGL(m_CrossFadeVirtualScreen2, elapsed);
				
				FrameBuffer tmpF2 = m_CrossFadeVirtualScreen2;
				GLES20.glViewport(0, 0, m_Width, m_Height);
				m_Renderer.m_BitmapHelperOGL.CrossFade(tmpF1, tmpF2, m_VirtualScreen, alpha);
				
				// The blended result is stretched to the real screen size.
				GLES20.glViewport(0, 0, m_Renderer.getRealScreenWidth(), m_Renderer.getRealScreenHeight());
				m_Renderer.m_BitmapHelperOGL.DrawTextureFullScreen(m_VirtualScreen);
				
				// Switch: the outgoing visualiser is freed and the incoming one, already
				// allocated, becomes current with both timers reset.
				if(m_TimeInTransition > m_TransitionTime)
				{
					m_TimeInCurrentVis = 0.0f;
					m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.FreeDataOGL();
					m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = false;
					m_CurrentVisualisation = (m_CurrentVisualisation + 1) % m_NumVisualisations;
					// After wrapping to 0 the list is reshuffled with slot 0 kept in place,
					// because it holds the visualiser now showing with its data allocated.
					if(m_CurrentVisualisation == 0 && m_bShuffle)
						ShuffleVisualisations(false);
						
					m_TimeInTransition = 0.0f;
				}
			}
			else	// Not transitioning to another vis yet
			{
				// Double-capable visualisers draw into the larger buffer when one exists;
				// otherwise the logical-size buffer is used.
				if(m_bHasDoubles && m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.canHandleDoubleScreenSize())
				{
					GLES20.glViewport(0, 0, m_Width*2, m_Height*2);
					m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.DrawFrameOGL(m_VirtualScreenDouble, elapsed);
					GLES20.glViewport(0, 0, m_Renderer.getRealScreenWidth(), m_Renderer.getRealScreenHeight());
					m_Renderer.m_BitmapHelperOGL.DrawTextureFullScreen(m_VirtualScreenDouble);
				}
				else
				{
					GLES20.glViewport(0, 0, m_Width, m_Height);
					m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.DrawFrameOGL(m_VirtualScreen, elapsed);
					GLES20.glViewport(0, 0, m_Renderer.getRealScreenWidth(), m_Renderer.getRealScreenHeight());
					m_Renderer.m_BitmapHelperOGL.DrawTextureFullScreen(m_VirtualScreen);
				}
			}
		}
		else	// Not auto-cycling (Manual/paused)
		{
			// Same drawing as the non-transition path above; the timers are left untouched, so
			// resuming cycling continues from the stored times.
			if(m_bHasDoubles && m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.canHandleDoubleScreenSize())
			{
				GLES20.glViewport(0, 0, m_Width*2, m_Height*2);
				m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.DrawFrameOGL(m_VirtualScreenDouble, elapsed);
				GLES20.glViewport(0, 0, m_Renderer.getRealScreenWidth(), m_Renderer.getRealScreenHeight());
				m_Renderer.m_BitmapHelperOGL.DrawTextureFullScreen(m_VirtualScreenDouble);
			}
			else
			{
				GLES20.glViewport(0, 0, m_Width, m_Height);
				m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.DrawFrameOGL(m_VirtualScreen, elapsed);
				GLES20.glViewport(0, 0, m_Renderer.getRealScreenWidth(), m_Renderer.getRealScreenHeight());
				m_Renderer.m_BitmapHelperOGL.DrawTextureFullScreen(m_VirtualScreen);
			}
		}
		
		
        // Silence is detected as the volume being exactly equal to the previous frame's value, not
        // as a low level.
        float curVolume = m_AudioSource.GetWaveData(true).GetVolume();
        if(curVolume == m_PrevVolume)
        {
            m_SilentTime += elapsed;
            // Once past 3.0, fake output is requested again on every silent frame, but the dialog
            // is requested only once, and only when an activity exists to show it.
            if(m_SilentTime > 3.0f)
            {
    			m_AudioSource.ActivateFakeOutput(true);
    			if(m_bDoSilenceDetection && !m_bShowingProgressDialog)
    			{
                	if(m_Renderer.m_MainActivity != null)
                	{
						m_Renderer.m_MainActivity.RequestShowSilenceDetectedDialog(m_AudioSource.GetSilenceDetectedString());
						m_bShowingProgressDialog = true;
                	}
    			}
            }
        }
        else
        {
            // Any change in volume ends the silent spell: the timer resets, the dialog is hidden
            // if shown, and fake output is switched off.
            m_SilentTime = 0.0;
			if(m_bDoSilenceDetection && m_bShowingProgressDialog)
			{
            	if(m_Renderer.m_MainActivity != null)
            	{
            		m_Renderer.m_MainActivity.RequestHideSilenceDetectedDialog();
					m_bShowingProgressDialog = false;
            	}
			}
			m_AudioSource.ActivateFakeOutput(false);
        }
        m_PrevVolume = curVolume;
	}
	
	
	/**
	 * Appends an entry with no data allocated; entries registered after Init are not set up by
	 * InitOGL.
	 */
	public void RegisterVisualisation(IVisualiser vis, String name)
	{
		m_RegisteredVisualisations[m_NumVisualisations] = new VisualisationEntry();
		m_RegisteredVisualisations[m_NumVisualisations].m_Visualisation = vis;
		m_RegisteredVisualisations[m_NumVisualisations].m_Name = name;
		m_RegisteredVisualisations[m_NumVisualisations].m_DataAllocated = false;
		++m_NumVisualisations;
	}
	
	
	/**
	 * Calls CloseOGL on each entry only while initialised, then drops all entries;
	 * m_CurrentVisualisation keeps its value.
	 */
	public void ClearVisualisationList()
	{
		if(m_bInitialised)
		{
			for(int i = 0; i < m_NumVisualisations; ++i)
			{
				m_RegisteredVisualisations[i].m_Visualisation.CloseOGL();
			}
		}
		m_RegisteredVisualisations = new VisualisationEntry[256];
		m_NumVisualisations = 0;
	}
	
	
	/**
	 * The guard skips the single-visualiser case; otherwise the step is immediate, with no
	 * cross-fade.
	 */
	public void PreviousClicked()
	{
		if(m_NumVisualisations != 1)
		{
			// Free before allocating, so at most one visualisation holds data after a manual step:
			// a running cross-fade's incoming visualisation is freed too.
			int incoming = (m_CurrentVisualisation + 1) % m_NumVisualisations;
			if(m_RegisteredVisualisations[incoming].m_DataAllocated)
			{
				m_RegisteredVisualisations[incoming].m_DataAllocated = false;
				m_RegisteredVisualisations[incoming].m_Visualisation.FreeDataOGL();
			}
			m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = false;
			m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.FreeDataOGL();
			// Adding m_NumVisualisations keeps the operand non-negative before the modulo, e.g.
			// index 0 of 5 becomes 4.
			m_CurrentVisualisation = (m_CurrentVisualisation + m_NumVisualisations - 1) % m_NumVisualisations;
			m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = true;
			m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.AllocateDataOGL(m_Application);
			AnalyticsTrackVisualisation(m_CurrentVisualisation);
			// The newly shown visualisation gets a full cycle time and transition before the next
			// auto switch.
			m_TimeInCurrentVis = 0.0f;
			m_TimeInTransition = 0.0f;
			m_Renderer.ResetUItimer();
			if(m_Renderer.m_MainActivity != null)
			{
				String s = String.format("Now showing '%s'", m_RegisteredVisualisations[m_CurrentVisualisation].m_Name);
				m_Renderer.m_MainActivity.RequestToastDisplayFromDifferentThread(s);
			}
		}
	}
	
	/**
	 * Only stops the timers from advancing; allocated data, including an incoming visualiser
	 * mid-fade, stays as it is.
	 */
	public void PauseClicked()
	{
		if(m_NumVisualisations != 1)
		{
			m_bAutoCycle = false;
			if(m_Renderer.m_MainActivity != null)
				m_Renderer.m_MainActivity.RequestSetVisUI_PausedFromDifferentThread();
			m_Renderer.ResetUItimer();
		}
	}
	
	public void CycleClicked()
	{
		if(m_NumVisualisations != 1)
		{
			m_bAutoCycle = true;
			if(m_Renderer.m_MainActivity != null)
				m_Renderer.m_MainActivity.RequestSetVisUI_AutoCyclingFromDifferentThread();
			m_Renderer.ResetUItimer();
		}
	}
	
	/**
	 * An immediate step forward, e.g. index 4 of 5 wraps to 0; no reshuffle happens on this wrap.
	 */
	public void NextClicked()
	{
		if(m_NumVisualisations != 1)
		{
			m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = false;
			m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.FreeDataOGL();
			m_CurrentVisualisation = (m_CurrentVisualisation + 1) % m_NumVisualisations;
			// During a cross-fade the incoming visualisation already holds its data.
			if(!m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated)
			{
				m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = true;
				m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.AllocateDataOGL(m_Application);
			}
			AnalyticsTrackVisualisation(m_CurrentVisualisation);
			m_TimeInCurrentVis = 0.0f;
			m_TimeInTransition = 0.0f;
			m_Renderer.ResetUItimer();
			if(m_Renderer.m_MainActivity != null)
			{
				String s = String.format("Now showing '%s'", m_RegisteredVisualisations[m_CurrentVisualisation].m_Name);
				m_Renderer.m_MainActivity.RequestToastDisplayFromDifferentThread(s);
			}
		}
	}
	
	
	public int getCurrentVis()
	{
		return m_CurrentVisualisation;
	}
	
	/**
	 * visNumber is used unchecked, so it must be an index below m_NumVisualisations; the previous
	 * current entry is freed first.
	 */
	public void setSavedVisID(int visNumber)
	{
		m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = false;
		m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.FreeDataOGL();
		m_CurrentVisualisation = visNumber;
		m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = true;
		m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.AllocateDataOGL(m_Application);
		AnalyticsTrackVisualisation(m_CurrentVisualisation);
	}
	
	
	/**
	 * Keys must match those read in RestoreInstanceState; only the index, timers and cycle flag
	 * are saved, not the shuffled order.
	 */
	public void SaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putInt("VisMan.m_CurrentVisualisation", m_CurrentVisualisation);
		savedInstanceState.putDouble("VisMan.m_TimeInCurrentVis", m_TimeInCurrentVis);
		savedInstanceState.putDouble("VisMan.m_TimeInTransition", m_TimeInTransition);
		savedInstanceState.putBoolean("VisMan.m_bAutoCycle", m_bAutoCycle);
	}
	
	/**
	 * When initialised, it swaps the current visualiser's data like a manual step; otherwise the
	 * bundle is kept for Init.
	 */
	public void RestoreInstanceState(Bundle savedInstanceState)
	{
		if(m_bInitialised)
		{
			m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = false;
			m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.FreeDataOGL();
			m_CurrentVisualisation =  savedInstanceState.getInt("VisMan.m_CurrentVisualisation");
			m_RegisteredVisualisations[m_CurrentVisualisation].m_DataAllocated = true;
			m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.AllocateDataOGL(m_Application);
			m_TimeInCurrentVis = savedInstanceState.getDouble("VisMan.m_TimeInCurrentVis");
			m_TimeInTransition = savedInstanceState.getDouble("VisMan.m_TimeInTransition");
			m_bAutoCycle = savedInstanceState.getBoolean("VisMan.m_bAutoCycle");
		}
		else	// Not initialised yet; the state is restored at the end of Init()
			m_PendingRestoreState = savedInstanceState;
	}
	
	
	/**
	 * Reports a path built from the list index, e.g. index 3 gives /visualisation3; the activity's
	 * tracker takes precedence over the renderer's provider.
	 */
	public void AnalyticsTrackVisualisation(int index)
	{
		String s = String.format("/visualisation%d", index);
      	if(m_Renderer.m_MainActivity != null)
      		m_Renderer.m_MainActivity.m_AnalyticsTracker.trackPageView(s);
      	else if(m_Renderer.m_AnalyticsProvider != null)
      		m_Renderer.m_AnalyticsProvider.Track(s);
	}
	
	/**
	 * Touches go only to the current visualiser, also during a cross-fade.
	 */
	public void onTouch(MotionEvent event, int eventWidth, int eventHeight)
	{
	    m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.onTouch(event, eventWidth, eventHeight);
	}	
	
	/**
	 * Reads back the buffer chosen by the same test DrawFrame uses outside a transition; during a
	 * cross-fade m_VirtualScreen holds the blend.
	 */
	public void SaveScreenshot()
	{
		FrameBuffer tmpBufPtr;
		if(m_bHasDoubles && m_RegisteredVisualisations[m_CurrentVisualisation].m_Visualisation.canHandleDoubleScreenSize())
			tmpBufPtr = m_VirtualScreenDouble;
		else
			tmpBufPtr = m_VirtualScreen;
		
		// Binding the buffer makes glReadPixels read from it; StopRenderingToMe at the end undoes
		// this.
		tmpBufPtr.StartRenderingToMe();
		
		Bitmap tmpBitmap = Bitmap.createBitmap(tmpBufPtr.GetWidth(), tmpBufPtr.GetHeight(), Bitmap.Config.ARGB_8888);
		SaveCurrentOpenGLframeBufferToBitmap(tmpBitmap);
		
		OutputStream stream = null;
		try {
			// The same file name is used each time, so a new screenshot overwrites the previous
			// one; if opening fails, nothing is written.
			stream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Visualisator5000_screenshot.png");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(stream != null)
		{
			// PNG is lossless, so the quality value 80 has no effect.
			tmpBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
			try {
				stream.close();
				Log.i("Visualisator5000", "Saved screenshot");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Recycled whether or not the file was written.
		tmpBitmap.recycle();
		
		tmpBufPtr.StopRenderingToMe();
	}

	
	// Used in SaveScreenshot()
	private void SaveCurrentOpenGLframeBufferToBitmap(Bitmap tmpBitmap)
	{
	    // Reads the bound frame buffer as RGBA bytes into a native-order int buffer, then copies
	    // it pixel by pixel into the bitmap.
	    IntBuffer intBuffer = ByteBuffer.allocateDirect(tmpBitmap.getWidth() * tmpBitmap.getHeight() * 4).order(ByteOrder.nativeOrder()).asIntBuffer();		// 4 is because there are four components per pixel: R,G,B,A
	    GLES20.glReadPixels(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
	    
	    Canvas tmpCanvas = new Canvas(tmpBitmap);
	    Paint tmpPaint = new Paint();
        for(int y = 0; y < tmpBitmap.getHeight(); ++y)
	        for(int x = 0; x < tmpBitmap.getWidth(); ++x)
	        {
	            // Flip red and blue, as OpenGL has them opposite Android bitmaps
	            int pix = intBuffer.get(tmpBitmap.getWidth() * y + x);
	            int redByte = (pix >> 16) & 0xFF;
	            int blueShifted = (pix << 16) & 0xFF0000;
	            // Worked example: pix 0xFF112233 gives redByte 0x11 and blueShifted 0x330000, so
	            // swappedPix is 0xFF332211, with alpha and green left in place.
	            int swappedPix = (pix & 0xFF00FF00) | blueShifted | redByte;
	            intBuffer.put(tmpBitmap.getWidth() * y + x, swappedPix);
	            
	            // mirror vertically
	            tmpPaint.setColor(swappedPix);
	            // glReadPixels returns the bottom row first, so row y is drawn at height-y-1, e.g.
	            // row 0 of a 480-high image lands on row 479.
	            tmpCanvas.drawPoint(x, tmpBitmap.getHeight()-y-1, tmpPaint);
	        }
	}

	
	/**
	 * Swaps each slot with a random slot; with includeFirst false, slot 0 is skipped and partners
	 * are drawn from 1 to m_NumVisualisations-1.
	 */
	private void ShuffleVisualisations(boolean includeFirst)	// Shuffles visualisations, but keeps m_RegisteredVisualisations[0] first at the list if includeFirst is false.
	{
		// With includeFirst false this needs at least two entries, since nextInt needs a positive
		// bound; DrawFrame only calls it that way when there is more than one.
		for(int i = 0; i < m_NumVisualisations; ++i)
		{
			int j;
			if(!includeFirst)
			{
				if(i==0)
					continue;
				else
					j = m_Random.nextInt(m_NumVisualisations-1)+1;
			}
			else
				j = m_Random.nextInt(m_NumVisualisations);
			VisualisationEntry tmpEntry = m_RegisteredVisualisations[i];
			m_RegisteredVisualisations[i] = m_RegisteredVisualisations[j];
			m_RegisteredVisualisations[j] = tmpEntry;
		}
	}
}
