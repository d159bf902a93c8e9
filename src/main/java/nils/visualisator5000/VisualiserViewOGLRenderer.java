/*
 * Drives audio-reactive OpenGL ES 2.0 visualisations as a GLSurfaceView renderer: it builds an
 * audio source, a VisualisationManagerOGL filled with the enabled visualisations and a
 * BitmapHelperOGL, then feeds them frame time on every draw call. onSurfaceChanged, or a fallback
 * inside onDrawFrame, runs StartRenderer and then sizes the manager to the screen divided by a
 * power of two. Each frame advances the clock, hides the UI after three seconds, shows a loading
 * bar until resources are loaded, draws the visualisation and an optional preview-time bar, and
 * updates the FPS figures. The render callbacks hold this object's monitor while they touch the
 * shared fields. Fatal errors are recorded in public fields and the activity is asked to stop.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VisualiserViewOGLRenderer implements GLSurfaceView.Renderer
{
	public static final boolean debugLog = false; //Should be disabled on release

	/**
	 * Render-target size, equal to the real screen size divided by 2^m_Quality.
	 */
	protected int m_Width;
	protected int m_Height;

	/**
	 * Surface size in pixels as passed to onSurfaceChanged; it stays at the placeholder 666 until
	 * that call arrives.
	 */
	protected int m_RealScreenWidth = 666;
	protected int m_RealScreenHeight = 666;

	private VisualisationManagerOGL m_VisManager; //The manager that handles all the algorithms

	private ISoundRecorder m_AudioSource; //Audio source
	private int m_AudioSourceID;
	
	protected int m_Quality; //Resolution is divided by 2^quality

	protected boolean m_bDrawFPS = false;
	private float m_CurrentFPS;
	private double m_FPSelapsed;
	private int m_FPSnumFrames;

	protected boolean m_bAutoCycle;
	protected float m_CycleTime;

	protected long m_LastTime = 0;
	protected double m_TotalElapsed;

	 protected Paint m_FPSpaint;

	/**
	 * True until StartRenderer runs and again after Close; onDrawFrame only draws while this is
	 * false.
	 */
	protected boolean m_bClosed = true;
	
	/**
	 * Seconds since the UI was last shown or touched, compared against 3 in onDrawFrame.
	 */
	protected double m_TimeShowingUI = 0;
	protected boolean m_bShowingUI = false;

	protected boolean m_bLiveWallpaper = false;
	protected MainActivity m_MainActivity;

	protected boolean m_bSaveFrame = false;
	
	/**
	 * Private copy of the visualisation enable flags; StartRenderer reads it by fixed index.
	 */
	protected boolean[] m_bToggleList;
	
	public Context m_Context;
	
	protected Application m_Application;
	
	/**
	 * When set, each drawn frame adds to m_TotalElapsedPreviewTime, draws the progress bar and
	 * asks the activity to stop once m_MaxPreviewTime is reached.
	 */
	protected boolean m_bdoTimer = false;
	protected double m_TotalElapsedPreviewTime = 0;
	protected double m_MaxPreviewTime = 15.0; //Default maximum preview time of 15 seconds
	
	/**
	 * Counts onDrawFrame calls made while closed; the third such call starts the renderer itself.
	 */
	protected int m_NumBadCalls = 0;
	
	public BitmapHelperOGL m_BitmapHelperOGL = null;
	
	/**
	 * Bundle held until a manager exists to restore it into; StartRenderer consumes it and then
	 * clears it.
	 */
	protected Bundle m_SavedInstanceState = null;
	
	public IAnalyticsProvider m_AnalyticsProvider = null;
	
	protected boolean m_bShuffle = false;
	
	protected boolean m_bDoSilenceDetection = true;
	
	public boolean m_bThreadQuitOnException = false; //If set to true, it's time for the surfaceview to kill itself and cease future operation
	public Throwable m_NastyException = null;
	public int m_ErrorType = 0; //0 = no error, 1 = RuntimeException, 2 = ExceptionInInitializerError, 3 = OutOfMemory, 4 = UnsatisfiedLinkError
	
	public VisualiserViewOGLRenderer( Context i_context, int AudioSource, int quality, 
									  boolean bAutoCycle, float cycleTime, boolean[] toggleList, MainActivity mainActivity, IAnalyticsProvider analyticsProvider, 
									  boolean liveWallpaper, boolean shuffle, boolean doSilenceDetection, Application app, boolean doTimer )
	{
		m_bThreadQuitOnException = false;
		
		m_bShuffle = shuffle;
		
		m_bDoSilenceDetection = doSilenceDetection;
		
		m_bClosed = true; //Mark that we haven't started yet
		
		m_AudioSourceID = AudioSource;
		m_Quality = quality;
		m_bAutoCycle = bAutoCycle;
		m_CycleTime = cycleTime;
		m_MainActivity = mainActivity;
		m_AnalyticsProvider = analyticsProvider;
		m_bLiveWallpaper = liveWallpaper;
		m_Context = i_context;
		m_Application = app;
		m_bdoTimer = doTimer;
		
		// The flags are copied element by element, so later changes to the caller's array do not
		// affect this renderer.
		m_bToggleList = new boolean[ toggleList.length ];
		for( int i = 0; i < toggleList.length; i++ )
		{
			m_bToggleList[ i ] = toggleList[ i ];
		}
	}

	public void StartRenderer()
	{
		m_bThreadQuitOnException = false;
		
		// Releases the previous manager, bitmap helper and audio source before new ones are built,
		// so repeated surface changes reuse the renderer.
		if( m_VisManager != null )
		{
			m_VisManager.Close();
			BitmapHelperOGL.checkGlError( "vismanager.Close", true, true );
		}
		
		if( m_BitmapHelperOGL != null )
		{
			m_BitmapHelperOGL.Close();
			
			BitmapHelperOGL.checkGlError( "m_BitmapHelperOGL.Close", true, true );
		}
		
		StopRecording();
		
		m_bClosed = false;
		
		m_Width = 666;

		m_Height = 666;
		
		m_RealScreenWidth = 666;
		m_RealScreenHeight = 666;


		// ID 0 taps media playback and uses the snoop thread only on API level 8 (FROYO). ID 1
		// records the microphone at 22050 Hz in blocks of 2205 samples, which is one tenth of a
		// second.
		if ( m_AudioSourceID == 0 )
		{
			if( Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ) //Use snoop thread if we're on Froyo
				m_AudioSource = new mediaPlayerSnoopThread();
			else
				m_AudioSource = new mediaPlayerVisualizerThread(); //Use mediaPlayerVisualizerThread if we're on Gingerbread or higher
		}
		else if ( m_AudioSourceID == 1 )
		{
			m_AudioSource = new micRecordingThread( 22050, 2205 );
		}
		
		m_AudioSource.Init( m_Context, m_MainActivity, m_Application );

		//Register all of the necessary visualisations
		m_VisManager = new VisualisationManagerOGL();
		
		if( m_bToggleList[0] )
			m_VisManager.RegisterVisualisation( new VIS_WarpOsc1(), "Blue Warp" );
		if( m_bToggleList[1] )
			m_VisManager.RegisterVisualisation( new VIS_Vortex(), "Green Vortex"  );
		if( m_bToggleList[2] )
			m_VisManager.RegisterVisualisation( new VIS_Shiny1(), "Shiny" );
		if( m_bToggleList[3] )
			m_VisManager.RegisterVisualisation( new VIS_Plasma(), "Plasma" );
		if( m_bToggleList[4] )
			m_VisManager.RegisterVisualisation( new VIS_ShinyVortex(), "Shiny Vortex"  );
		if( m_bToggleList[5] )
			m_VisManager.RegisterVisualisation( new VIS_PlasmaRedux(), "Plasma Redux"  );
		
		if( m_bToggleList[6] )
			m_VisManager.RegisterVisualisation( new VIS_Starfield(), "Stars" );
		if( m_bToggleList[7] )
			m_VisManager.RegisterVisualisation( new VIS_AnalogOsc(), "Analog Oscilloscope"  );
		if( m_bToggleList[8] )
			m_VisManager.RegisterVisualisation( new VIS_Flower(), "Flower" );
		if( m_bToggleList[9] )
			m_VisManager.RegisterVisualisation( new VIS_Zoomrotate(), "Zoomrotate" );
		
		if( m_bToggleList[10] )
			m_VisManager.RegisterVisualisation( new VIS_simpleFFT(), "Frequency"  );
		
		if( m_bToggleList[11] )
			m_VisManager.RegisterVisualisation( new VIS_AndroidLove(), "AndroidLove" );
		if( m_bToggleList[12] )
			m_VisManager.RegisterVisualisation( new VIS_PlasmaOsc(), "Plasma2" );
		if( m_bToggleList[13] )
			m_VisManager.RegisterVisualisation( new VIS_CharlesRichardson(), "SpeakerThump" );
		if( m_bToggleList[14] )
			m_VisManager.RegisterVisualisation( new VIS_SurfWave(), "SurfWave" );
		
		if( m_bToggleList[15] )
			m_VisManager.RegisterVisualisation( new VIS_Terrain(), "Terrain" );
		
		if( m_bToggleList[17] )
			m_VisManager.RegisterVisualisation( new VIS_3DFFT(), "3D Frequency" );
		
		if( m_bToggleList[18] )
			m_VisManager.RegisterVisualisation( new VIS_3DFFT2(), "3D Frequency II" );

		if( m_bToggleList[19] )
			m_VisManager.RegisterVisualisation( new VIS_3D_BouncingCubes(), "3D Bouncing Cubes" );

		if( m_bToggleList[20] )
			m_VisManager.RegisterVisualisation( new VIS_ClassicFreqSpectrum(), "Classic Frequency Spectrum" );

		if( m_bToggleList[21] )
			m_VisManager.RegisterVisualisation( new VIS_3D_BallOscWireframe(), "3D Warp Ball" );

		if( m_bToggleList[22] )
			m_VisManager.RegisterVisualisation( new VIS_3D_BallOscSmooth(), "3D Ball" );

		if( m_bToggleList[23] )
			m_VisManager.RegisterVisualisation( new VIS_circular2DFFT(), "Circle Frequencies" );
		

		if( m_bToggleList[24] )
			m_VisManager.RegisterVisualisation( new VIS_DiscsOsc(), "Discs Oscilloscope" );

		if( m_bToggleList[25] )
			m_VisManager.RegisterVisualisation( new VIS_NexusSpectrum(), "Nexus Spectrum" );
		
		if( m_bToggleList[26] )
			m_VisManager.RegisterVisualisation( new VIS_ColorDiscOsc(), "UFO Lights" );
		
		if( m_bToggleList[27] )
			m_VisManager.RegisterVisualisation( new VIS_VaryWarp(), "VaryWarp" );
		
		
		// Restoring has to wait until after registration, so that the manager already holds the
		// visualisations the saved state refers to.
		if( m_SavedInstanceState != null )
		{
			m_VisManager.RestoreInstanceState( m_SavedInstanceState );
			m_SavedInstanceState = null;
		}

		m_FPSpaint = new Paint();

		m_TotalElapsed = 0;
		// Resets the frame clock so the first DeltaTime covers only the time since start.
		m_LastTime = System.currentTimeMillis();
		
		// The UI starts visible, and onDrawFrame hides it three seconds later unless it is
		// touched.
		m_bShowingUI = true;
		m_TimeShowingUI = 0;

		m_bSaveFrame = false;
		
		m_BitmapHelperOGL = new BitmapHelperOGL( m_Context );

		// The audio source is started last, after the manager and the bitmap helper exist.
		m_AudioSource.Start();
	}

	/**
	 * Averages over windows longer than 2.5 s, so the figure changes only that often; for example,
	 * 150 frames over 2.52 s gives about 59.5 FPS, and then both counters reset.
	 */
	private void UpdateFPS( double i_DeltaTime ) 
	{
		m_FPSnumFrames++;
		m_FPSelapsed += i_DeltaTime;
		if ( m_FPSelapsed > 2.5 )
		{
			m_CurrentFPS = (float) ( m_FPSnumFrames / m_FPSelapsed );
			m_FPSelapsed = 0;
			m_FPSnumFrames = 0;
		}
	}

	private float m_PrevFps = 0;


	/**
	 * Logs the FPS only while m_bDrawFPS is set, and only when the value differs from the one last
	 * logged, so the same figure is not repeated every frame.
	 */
	private void DrawFPS()
	{
		if ( m_bDrawFPS )
		{
			String fps_string = String.format( "FPS: %f", m_CurrentFPS );

			if ( m_CurrentFPS != m_PrevFps )
			{
				Log.i( "Visualisator5000", fps_string );
			}

			m_PrevFps = m_CurrentFPS;
		}
	}

	/**
	 * Pass synchronise=false from code that already holds this monitor, such as onDrawFrame. Both
	 * branches do the same teardown, and the m_bClosed check turns any later call into a no-op
	 * until StartRenderer runs again.
	 */
	public void Close( boolean synchronise )
	{
		if( synchronise )
		{
			synchronized (this)
			{
				if( !m_bClosed )
				{
					m_bClosed = true;
					
					m_VisManager.Close();
					m_VisManager = null;
					
					m_AudioSource.Stop();
					m_AudioSource = null;
					
					m_BitmapHelperOGL.Close();
				}
			}
		}
		else if( !m_bClosed )
		{
			m_bClosed = true;
			
			m_VisManager.Close();
			m_VisManager = null;
			
			m_AudioSource.Stop();
			m_AudioSource = null;
			
			m_BitmapHelperOGL.Close();
		}
	}

	/**
	 * Consumes every touch. Outside live-wallpaper mode a touch shows a hidden UI, and in every
	 * mode it restarts the three-second hide timer.
	 */
	public boolean onTouch( View i_View, MotionEvent i_Event )
	{
		if ( !m_bLiveWallpaper )
		{
			if ( !m_bShowingUI )
			{
				m_bShowingUI = true;
				m_MainActivity.ShowVisUI();
			}
		}

		m_TimeShowingUI = 0;

		return true;
	}

	public void ResetUItimer()
	{
		m_TimeShowingUI = 0;
	}

	public void SaveFrame()
	{
		m_bSaveFrame = true;
	}

	public int getCurrentVis()
	{
		if( m_VisManager != null )
			return m_VisManager.getCurrentVis();
		else
			return 0;
	}

	public void setSavedVisId( int visNumber )
	{
		if( m_VisManager != null )
			m_VisManager.setSavedVisID( visNumber );
	}
	
	/**
	 * Stores the UI timer and the preview-timer state under "VisualiserView." keys, then lets the
	 * manager add its own keys to the same bundle.
	 */
	public void SaveInstanceState( Bundle outState )
	{
		outState.putDouble( "VisualiserView.m_TimeShowingUI", m_TimeShowingUI );
		outState.putBoolean( "VisualiserView.m_bShowingUI", m_bShowingUI );
		outState.putBoolean( "VisualiserView.m_bdoTimer", m_bdoTimer );
		outState.putDouble( "VisualiserView.m_TotalElapsedPreviewTime", m_TotalElapsedPreviewTime );

		//Save state of vis
		
		if( m_VisManager != null )
		{
			m_VisManager.SaveInstanceState( outState );
		}
	}

	/**
	 * The preview flag defaults to false when its key is absent. If no manager exists yet, the
	 * bundle is kept in m_SavedInstanceState and applied by the next StartRenderer.
	 */
	public void RestoreInstanceState( Bundle savedInstanceState )
	{
		m_TimeShowingUI = savedInstanceState.getDouble( "VisualiserView.m_TimeShowingUI" );

		m_bShowingUI = savedInstanceState.getBoolean( "VisualiserView.m_bShowingUI" );
		
		m_bdoTimer = savedInstanceState.getBoolean( "VisualiserView.m_bdoTimer", false );
		
		m_TotalElapsedPreviewTime = savedInstanceState.getDouble( "VisualiserView.m_TotalElapsedPreviewTime" );

		if ( !m_bLiveWallpaper )
		{
			//If UI is not showing, hide vis UI elements that might have been restored
			if ( !m_bShowingUI )
			{
				m_MainActivity.HideVisUI();
			}
		}

		if ( m_VisManager != null )
		{
			m_VisManager.RestoreInstanceState( savedInstanceState );
		}
		else
		{ //Apply when renderer has been initialized
			m_SavedInstanceState = savedInstanceState;
		}

	}

	/**
	 * Only stores the bundle, so the next StartRenderer applies it.
	 */
	public void RestoreInstanceStateForLater( Bundle savedInstanceState )
	{
		m_SavedInstanceState = savedInstanceState;
	}


	public void PauseRecording()
	{
		if ( m_AudioSource != null )
			m_AudioSource.Pause();
	}

	/**
	 * Resetting m_LastTime keeps the paused interval from arriving as one large DeltaTime on the
	 * next frame.
	 */
	public void ResumeRecording()
	{
		if ( m_AudioSource != null )
			m_AudioSource.Resume();

		m_LastTime = System.currentTimeMillis();
	}

	@Override
	public void onDrawFrame( GL10 gl )
	{
		synchronized (this)
		{
			try
			{
				// No manager is running yet; after three closed calls in a row, the renderer
				// starts itself with whatever real size is stored.
				if( m_bClosed )
				{
					m_NumBadCalls++;
					
					//If onSurfaceChanged() hasn't started the renderer after a few frames, start it here
					if( m_NumBadCalls > 2 )
					{
						StartRenderer();
						m_bClosed = false;
						m_NumBadCalls = 0;
						
						// For example, a 1080x1920 surface at quality 1 gives 1080/2 = 540 by 960.
						// The fallback path reads the size after StartRenderer has reset it to
						// 666, so it uses 666/2 = 333 until onSurfaceChanged supplies the real
						// size.
						m_Width = m_RealScreenWidth / (int)Math.pow(2.0, m_Quality);
						m_Height = m_RealScreenHeight / (int)Math.pow(2.0, m_Quality);
						
						m_VisManager.Init( m_Width, m_Height, m_AudioSource, m_bAutoCycle, m_CycleTime, this, m_bShuffle, m_bDoSilenceDetection, m_Application );
						
						BitmapHelperOGL.checkGlError( "m_VisManager.Init", true, true );
						
						m_BitmapHelperOGL.preInitFrameBufferPool( m_Width, m_Height );
	
						// Depth writes and depth testing are turned off after Init, so the
						// following frames draw without depth testing unless other code enables it
						// again.
						GLES20.glDepthMask(false);
						BitmapHelperOGL.checkGlError( "glDepthMask", true, true );
	
						GLES20.glDisable( GLES20.GL_DEPTH_TEST );
						BitmapHelperOGL.checkGlError( "glDisable( GLES20.GL_DEPTH_TEST )", true, true );
					}
				}
				else
				{
					long Now = System.currentTimeMillis();
					// Milliseconds become seconds; for example, a 16 ms gap gives a DeltaTime of
					// 0.016.
					double DeltaTime = ( (double) ( Now - m_LastTime ) ) / 1000.0;
					m_LastTime = Now;
		
					m_TotalElapsed += DeltaTime;
		
					//If in Live Wallpaper mode, always turn UI off
					//else, check if the timer has turned this off (3 seconds)
					if ( !m_bLiveWallpaper )
					{
						if ( m_bShowingUI )
						{
							m_TimeShowingUI += DeltaTime;
		
							if ( m_TimeShowingUI > 3 )
							{
								m_bShowingUI = false;
								 // This runs on the GL thread, so the activity is asked to hide
								 // the UI instead of doing it here.
								 m_MainActivity.RequestHideVisUIFromOtherThread();
								m_TimeShowingUI = 0;
		
							}
						}
					}
					else
						m_bShowingUI = false;
					
	
					try
					{
	
						//Before we do any OGL drawing, lets make sure that we've really loaded all the textures needed
						if( !m_BitmapHelperOGL.IsLoadingDone() ) //Loading screen progress code
						{
							BitmapHelperOGL.checkGlError( "ResourceLoader before load of next resource", true, true );
							m_BitmapHelperOGL.LoadNextResource(); //Loads one resource
							BitmapHelperOGL.checkGlError( "ResourceLoader after load of next resource", true, true );
							float pct = m_BitmapHelperOGL.GetLoadedPercentage();
	
	
	
							//draw loading screen
							GLES20.glClearColor( 0, 0, 0, 1.0f );
							BitmapHelperOGL.checkGlError( "glClearColor", true, true  );
							
							GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
							BitmapHelperOGL.checkGlError( "glClear", true, true  );
	
							
							//draw loading bar
							GLES20.glScissor( 0, m_RealScreenHeight / 2 - m_RealScreenHeight / 20, (int)(m_RealScreenWidth*pct / 100.f), m_RealScreenHeight / 10 );
							BitmapHelperOGL.checkGlError( "glScissor", true, true  );
							
							GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
							BitmapHelperOGL.checkGlError( "glEnable scissor test", true, true  );
							
							GLES20.glClearColor( 0.5f, 0.5f, 1.0f, 1.0f );
							BitmapHelperOGL.checkGlError( "glClearColor", true, true  );
							
							GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
							BitmapHelperOGL.checkGlError( "glClear", true, true  );
							
							GLES20.glDisable( GLES20.GL_SCISSOR_TEST );
							BitmapHelperOGL.checkGlError( "glDisable scissor test", true, true  );
						}
						else
						{
							m_VisManager.DrawFrame( DeltaTime );
							
							if( m_bdoTimer )
							{
								m_TotalElapsedPreviewTime += DeltaTime;
								DrawTimer();
								
								// The stop request repeats on every frame once the limit is
								// reached, and drawing carries on until the activity acts on it.
								if( m_TotalElapsedPreviewTime >= m_MaxPreviewTime && m_MainActivity != null )
								{
									m_MainActivity.RequestStopPreview();
								}
							}
						}
					}
					catch ( RuntimeException exp ) //Only swallowed in live wallpaper mode
					{
						if ( m_bLiveWallpaper )
						{
							Close( false );
							return;
						}
						else
							throw exp;
					}
	
					// The flag is cleared before the screenshot call, so one SaveFrame request
					// produces exactly one capture.
					if ( m_bSaveFrame )
					{
						m_bSaveFrame = false;
						m_VisManager.SaveScreenshot();
	
					}
	
					UpdateFPS( DeltaTime );
					DrawFPS();
				}
			}
			catch( OutOfMemoryError exp )
			{
				m_bThreadQuitOnException = true;
				m_NastyException = exp;
				m_ErrorType = 3;
				
				if( m_MainActivity != null )
					m_MainActivity.RequestStopVisualisationsBecauseOfException();
			}
			catch( UnsatisfiedLinkError exp )
			{
				m_bThreadQuitOnException = true;
				m_NastyException = exp;
				m_ErrorType = 4;
				
				if( m_MainActivity != null )
					m_MainActivity.RequestStopVisualisationsBecauseOfException();
			}
			catch( ExceptionInInitializerError exp )
			{
				m_bThreadQuitOnException = true;
				m_NastyException = exp;
				m_ErrorType = 2;
				
				if( m_MainActivity != null )
					m_MainActivity.RequestStopVisualisationsBecauseOfException();
			}
			catch( RuntimeException exp )
			{
				m_bThreadQuitOnException = true;
				m_NastyException = exp;
				m_ErrorType = 1;
				
				if( m_MainActivity != null )
					m_MainActivity.RequestStopVisualisationsBecauseOfException();
			}
		}
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		synchronized (this)
		{
			// StartRenderer has to come before the size assignments below, because it resets the
			// real screen size to 666.
			StartRenderer();
			
			m_LastTime = System.currentTimeMillis();
	
			m_RealScreenHeight = height;
			m_RealScreenWidth = width;
			
			m_Width = m_RealScreenWidth / (int)Math.pow(2.0, m_Quality);
			m_Height = m_RealScreenHeight / (int)Math.pow(2.0, m_Quality);
			
			m_VisManager.Init( m_Width, m_Height, m_AudioSource, m_bAutoCycle, m_CycleTime, this, m_bShuffle, m_bDoSilenceDetection, m_Application ); 
			BitmapHelperOGL.checkGlError( "m_VisManager.Init", true, true  );
			
			m_BitmapHelperOGL.preInitFrameBufferPool( m_Width, m_Height );
			
			GLES20.glDepthMask(false);
			BitmapHelperOGL.checkGlError( "glDepthMask", true, true  );
			
			GLES20.glDisable( GLES20.GL_DEPTH_TEST );
			BitmapHelperOGL.checkGlError( "glDisable( GLES20.GL_DEPTH_TEST )", true, true  );
		}
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		synchronized (this)
		{
		}
	}

	public int getRealScreenWidth()
	{
		return m_RealScreenWidth;
	}

	public int getRealScreenHeight()
	{
		return m_RealScreenHeight;
	}
	
	public VisualisationManagerOGL GetVisManager()
	{
		return m_VisManager;
	}

	/**
	 * Switches the renderer into live-wallpaper mode with no activity and replaces the settings
	 * and the flag copy. The new values take effect at the next StartRenderer.
	 */
	public void UpdateSettings( int AudioSource, int quality, boolean bAutoCycle, float cycleTime, boolean[] toggleList )
	{
		m_AudioSourceID = AudioSource;
		m_Quality = quality;
		m_bAutoCycle = bAutoCycle;
		m_CycleTime = cycleTime;
		
		m_MainActivity = null;
		m_bLiveWallpaper = true;
		
		m_bToggleList = new boolean[ toggleList.length ];
		for( int i = 0; i < toggleList.length; i++ )
		{
			m_bToggleList[ i ] = toggleList[ i ];
		}
	}
	
	public void StopRecording()
	{
		if( m_AudioSource != null )
			m_AudioSource.Stop();
	}
	
	/**
	 * Reverses the character order, for example "abc" becomes "cba". Because DecodeBla does the
	 * same, each one undoes the other.
	 */
	public static String EncodeBla( String originalString ) 
	{
		String encodedString = new String( "" );
	    for ( int i = 0; i < originalString.length(); ++i ) 
	    {
	    	encodedString += (char)( (int)originalString.charAt( originalString.length() - 1 - i ) );
	    }
	
	    return encodedString;
	}
	
	public static String DecodeBla( String encodedString ) 
	{
		String decodedString = new String( "" );
	    for( int i = 0; i < encodedString.length(); ++i ) 
	    {
	    	decodedString += (char)( (int)encodedString.charAt( encodedString.length() - 1 - i ) );
	    }
	
	    return decodedString;
	}
	
	/**
	 * Fills a bar along the bottom edge, one twentieth of the height tall, in proportion to the
	 * elapsed preview time. For example, after 7.5 of 15 s on a 1080-wide surface the bar is 540
	 * pixels wide.
	 */
	protected void DrawTimer()
	{
		double progressPct = m_TotalElapsedPreviewTime / m_MaxPreviewTime;
		
		GLES20.glScissor( 0, 0, (int)( m_RealScreenWidth*progressPct ), m_RealScreenHeight / 20 );
		BitmapHelperOGL.checkGlError( "glScissor", true, true  );
		
		GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
		BitmapHelperOGL.checkGlError( "glEnable scissor test", true, true  );
		
		GLES20.glClearColor( 0.5f, 0.5f, 1.0f, 1.0f );
		BitmapHelperOGL.checkGlError( "glClearColor", true, true  );
		
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );
		BitmapHelperOGL.checkGlError( "glClear", true, true  );
		
		GLES20.glDisable( GLES20.GL_SCISSOR_TEST );
		BitmapHelperOGL.checkGlError( "glDisable scissor test", true, true  );
	}
}
