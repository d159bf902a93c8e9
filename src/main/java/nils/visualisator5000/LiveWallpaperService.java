package nils.visualisator5000;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.Map;

/**
 * The live wallpaper: each engine draws with a VisualiserViewOGLRenderer in live wallpaper mode,
 * set up from the settings MainActivity saves; the page views it reports go to the tracker.
 */
public class LiveWallpaperService extends WallpaperService implements IAnalyticsProvider
{
	public GoogleAnalyticsTracker m_AnalyticsTracker;
	protected boolean m_bFreeVersion;

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_bFreeVersion = getPackageName().toLowerCase().contains("free");
		m_AnalyticsTracker = GoogleAnalyticsTracker.getInstance();
		if (m_bFreeVersion)
			m_AnalyticsTracker.start(MainActivity.MY_ANALYTICS_ID_FREE, this);
		else
			m_AnalyticsTracker.start(MainActivity.MY_ANALYTICS_ID, this);
	}

	@Override
	public void onDestroy()
	{
		m_AnalyticsTracker.dispatch();
		m_AnalyticsTracker.stop();
		super.onDestroy();
	}

	public void Track(String message)
	{
		m_AnalyticsTracker.trackPageView(message);
	}

	@Override
	public Engine onCreateEngine()
	{
		return new VisualiserEngine();
	}

	public class VisualiserEngine extends Engine
	{
		/**
		 * Draws on the wallpaper's surface: through getHolder() it adds itself to the engine's
		 * holder, which then tells it of the surface's creation, changes and destruction.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView
		{
			WallpaperGLSurfaceView(Context context)
			{
				super(context);
			}

			@Override
			public SurfaceHolder getHolder()
			{
				return getSurfaceHolder();
			}

			public void Destroy()
			{
				onDetachedFromWindow(); // Ends the GL thread
			}
		}

		public VisualiserViewOGLRenderer m_Renderer;
		protected WallpaperGLSurfaceView m_GLView;

		protected Map<String, ?> m_Settings = null;
		protected int m_Quality;
		protected int m_AudioSource;
		protected boolean m_bAutoCycle;
		protected float m_CycleSpeed;
		protected boolean m_bShuffle;
		protected boolean m_bDoSilenceDetection;
		protected boolean m_ToggleList[];

		@Override
		public void onCreate(SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			LoadSettings();
			m_Renderer = new VisualiserViewOGLRenderer(LiveWallpaperService.this, m_AudioSource, m_Quality, m_bAutoCycle, m_CycleSpeed, m_ToggleList, null, LiveWallpaperService.this, true, m_bShuffle, m_bDoSilenceDetection, getApplication(), false);
			m_GLView = new WallpaperGLSurfaceView(LiveWallpaperService.this);
			m_GLView.setEGLContextClientVersion(2);
			m_GLView.setRenderer(m_Renderer);
		}

		/**
		 * Reads the settings MainActivity saves; returns whether any saved value changed since the
		 * last call.
		 */
		protected boolean LoadSettings()
		{
			SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
			if (settings.getAll().equals(m_Settings))
				return false;
			m_Settings = settings.getAll();

			m_Quality = settings.getInt("Quality", 2);
			m_bAutoCycle = settings.getBoolean("autoCycle", true);
			m_CycleSpeed = settings.getFloat("CycleSpeed", 30.0f);
			m_AudioSource = settings.getInt("AudioSource", 0);
			m_bShuffle = settings.getBoolean("shuffle", true);
			m_bDoSilenceDetection = settings.getBoolean("doSilenceDetection", true);

			PurchaseInfo purchasedList[] = new PurchaseInfo[MainActivity.m_NumVisualisations];
			for (int i=0; i<MainActivity.m_NumVisualisations; i++)
				purchasedList[i] = new PurchaseInfo();
			if (m_bFreeVersion)
				MainActivity.ReadPurchasedList(LiveWallpaperService.this, purchasedList);

			// Visualisations 14-28 that are not bought are left out, as in StartVisualisations
			m_ToggleList = new boolean[MainActivity.m_NumVisualisations];
			int numToggled = 0;
			for (int i=0; i<MainActivity.m_NumVisualisations; i++)
			{
				m_ToggleList[i] = settings.getBoolean(String.format("ToggleVis%d", i), true) && (i < 13 || !m_bFreeVersion || purchasedList[i].m_Purchased);
				if (m_ToggleList[i])
					numToggled++;
			}
			if (numToggled == 0)
				m_ToggleList[0] = true;
			return true;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			// The GL view is told next and the renderer starts again with a new sound source (its
			// StartRenderer stops the running one); the visualisation shown is kept.
			synchronized (m_Renderer)
			{
				if (m_Renderer.GetVisManager() != null)
				{
					Bundle state = new Bundle();
					m_Renderer.SaveInstanceState(state);
					m_Renderer.RestoreInstanceStateForLater(state);
				}
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			if (visible)
			{
				m_Renderer.ResumeRecording();
				if (LoadSettings())
				{
					synchronized (m_Renderer)
					{
						m_Renderer.UpdateSettings(m_AudioSource, m_Quality, m_bAutoCycle, m_CycleSpeed, m_ToggleList);
					}
					// The GL thread starts the renderer again with the new settings
					m_GLView.surfaceChanged(getSurfaceHolder(), 0, m_Renderer.getRealScreenWidth(), m_Renderer.getRealScreenHeight());
				}
				m_GLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}
			else
			{
				m_GLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				m_Renderer.PauseRecording();
			}
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			m_Renderer.StopRecording();
			m_GLView.Destroy();
		}
	}
}
