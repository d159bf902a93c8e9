package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/**
 * The live wallpaper as Android starts it. The GL view never gets a surface here, so the test
 * calls the renderer's onSurfaceChanged and onDrawFrame as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest
{
	private volatile int m_NumReads = 0;

	@Before
	public void FeedMicrophone()
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long m_T = 0;
			public int readInShortArray(short[] s, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					s[offset + i] = (short) (10000 * Math.sin(m_T++ * 0.3));
				m_NumReads++;
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				return size;
			}
		});
	}

	// Saves settings as MainActivity does: the microphone, the quality and the visualisations chosen
	private static void SaveSettings(int quality, int... visualisations)
	{
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit();
		editor.putInt("Quality", quality).putInt("AudioSource", 1);
		for (int i = 0; i < MainActivity.m_NumVisualisations; i++)
			editor.putBoolean("ToggleVis" + i, false);
		for (int i : visualisations)
			editor.putBoolean("ToggleVis" + i, true);
		editor.commit();
	}

	// Starts the renderer on a 480x800 surface, draws past the loading screen and on to the next visualisation
	private static Set<Class<?>> StartAndDraw(VisualiserViewOGLRenderer renderer)
	{
		renderer.onSurfaceChanged(null, 480, 800);
		for (int i = 0; i < 400; i++)
		{
			renderer.onDrawFrame(null);
			if (i == 200)
				renderer.GetVisManager().NextClicked();
		}
		assertNull(renderer.m_NastyException);
		Set<Class<?>> drawn = new HashSet<Class<?>>();
		VisualisationManagerOGL manager = renderer.GetVisManager();
		for (int i = 0; i < manager.m_NumVisualisations; i++)
			drawn.add(manager.m_RegisteredVisualisations[i].m_Visualisation.getClass());
		return drawn;
	}

	@Test
	public void WallpaperDrawsTheSavedChoiceWithoutUnboughtOnes() throws Exception
	{
		SaveSettings(2, 0, 1, 14); // 14: a premium one, not bought
		LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		LiveWallpaperService.VisualiserEngine engine = (LiveWallpaperService.VisualiserEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		VisualiserViewOGLRenderer renderer = engine.m_Renderer;

		assertEquals(new HashSet<Class<?>>(Arrays.asList(VIS_WarpOsc1.class, VIS_Vortex.class)), StartAndDraw(renderer));
		service.m_AnalyticsTracker.dispatch();
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg.endsWith("page view /visualisation0"));

		// Hidden: the microphone is no longer read
		engine.onVisibilityChanged(false);
		Thread.sleep(300);
		int numReads = m_NumReads;
		Thread.sleep(500);
		assertEquals(numReads, m_NumReads);

		// Shown again after the settings changed: the renderer starts again with the new ones
		SaveSettings(1, 1, 2);
		engine.onVisibilityChanged(true);
		assertEquals(new HashSet<Class<?>>(Arrays.asList(VIS_Vortex.class, VIS_Shiny1.class)), StartAndDraw(renderer));
		assertEquals(240, renderer.m_Width);
		assertTrue(m_NumReads > numReads);

		engine.onDestroy();
		service.onDestroy();
	}

	@Test
	public void SettingsScreenIsTheMenuWithoutVisualiseAndBackClosesIt()
	{
		LiveWallPaperSettingsActivity activity = Robolectric.buildActivity(LiveWallPaperSettingsActivity.class).setup().get();
		assertEquals(MainActivity.MenuState_MainMenu, activity.m_MenuState);
		assertEquals(View.GONE, activity.findViewById(R.id.btnVisualise).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btnLiveWallpaper).getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
