/*
 * Drives MainActivity through its menus, the visualisation view and its dialogs under Robolectric,
 * running queued main-looper work by hand after each action. Start builds and sets up the
 * activity, optionally granting the microphone permission first. Loaded does the GL thread's work
 * by calling the renderer's surface and frame callbacks until its bitmaps are loaded. Preferences
 * are read back from the same file MainActivity writes, and VisualisationSeller's static state is
 * destroyed after each test.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so a test can pause, stop, destroy or recreate the activity it started.
	 */
	private ActivityController<MainActivity> m_Controller;

	private MainActivity Start(boolean micGranted)
	{
		// Granted before the activity is built, so its first permission check already sees it.
		if (micGranted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		m_Controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Dialogs and other work posted during setup have run once this returns.
		Idle();
		return m_Controller.get();
	}

	@After
	public void TearDown()
	{
		// Clears the seller's static state so that it does not carry into the next test.
		VisualisationSeller.Destroy();
	}

	private static void Idle()
	{
		// Runs everything queued on the main looper; the helpers call it after each action, so
		// posted UI work has happened before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void Click(MainActivity a, int id)
	{
		a.findViewById(id).performClick();
		Idle();
	}

	private static void Back(MainActivity a)
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Idle();
	}

	private static String Text(View v)
	{
		return ((TextView) v).getText().toString();
	}

	// The renderer of the view on screen, after the surface came and its resources loaded.
	private static VisualiserViewOGLRenderer Loaded(MainActivity a)
	{
		VisualiserViewOGLRenderer renderer = a.m_ViewOGL.GetRenderer();
		// 320x480 is the surface size the view would report; each frame drawn after it advances
		// the loading.
		renderer.onSurfaceChanged(null, 320, 480);
		// Loops until loading is done; a loader that never finishes would hang the test here.
		while (!renderer.m_BitmapHelperOGL.IsLoadingDone())
			renderer.onDrawFrame(null);
		return renderer;
	}

	private static SharedPreferences Prefs()
	{
		// Mode 0 is private, and the name is the one MainActivity writes under.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0);
	}

	@Test
	public void FirstStartShowsTheMenuAndWhatsNewOnce()
	{
		MainActivity a = Start(true);
		// The defaults on a fresh install: Normal quality, any playing audio, and orientation from
		// the sensors.
		assertEquals("Current: Normal", Text(a.findViewById(R.id.txtQualitySetting)));
		assertEquals("Current: Any Playing Audio", Text(a.findViewById(R.id.txtAudioSource)));
		assertEquals("Current: From Sensors", Text(a.findViewById(R.id.txtOrientation)));
		Dialog whatsNew = ShadowDialog.getLatestDialog();
		assertTrue(whatsNew.isShowing());
		assertNotNull(whatsNew.findViewById(R.id.closewhatsnewbutton));

		// A full teardown and a fresh start with the same preferences must not show it again, so
		// the first start must have saved that it was shown.
		m_Controller.pause().stop().destroy();
		ShadowDialog.reset();
		Start(true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void VisualiseWaitsForTheMicrophonePermission()
	{
		MainActivity a = Start(false);
		assertFalse(a.findViewById(R.id.btnVisualise).isEnabled());
		// Without the permission, the button is disabled and says which permission it needs, and
		// setup asks for RECORD_AUDIO.
		assertEquals("Visualise! - permission 'Microphone' required", Text(a.findViewById(R.id.btnVisualise)));
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		Click(a, R.id.btnQuality);
		// Leaving the main menu and coming back must not re-enable it.
		Back(a);
		assertFalse(a.findViewById(R.id.btnVisualise).isEnabled());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The button turns on when the permission result arrives, here with request code 1.
		a.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(a.findViewById(R.id.btnVisualise).isEnabled());
		assertEquals("Visualise!", Text(a.findViewById(R.id.btnVisualise)));
	}

	@Test
	public void RadioScreensShowAndSaveTheChoiceOnBack()
	{
		List<MediaPlayer> sounds = new ArrayList<MediaPlayer>();
		// Every data source gets default media info, and every player created is collected to
		// check the menu sounds below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
		MainActivity a = Start(true);
		Click(a, R.id.btnQuality);
		Click(a, R.id.radio_medium);
		// Back leaves the radio screen; the label must now show the choice, e.g. radio_medium
		// reads back as High and is stored as quality 1.
		Back(a);
		assertEquals("Current: High", Text(a.findViewById(R.id.txtQualitySetting)));
		Click(a, R.id.btnAudioSource);
		Click(a, R.id.radio_mic);
		Back(a);
		assertEquals("Current: Microphone", Text(a.findViewById(R.id.txtAudioSource)));
		Click(a, R.id.btnOrientation);
		Click(a, R.id.orientation_landscape);
		Back(a);
		assertEquals("Current: Landscape", Text(a.findViewById(R.id.txtOrientation)));
		// The landscape choice takes effect at once and is stored as orientation 0.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(1, Prefs().getInt("Quality", -1));
		assertEquals(1, Prefs().getInt("AudioSource", -1));
		assertEquals(0, Prefs().getInt("Orientation", -1));
		// Each tap plays the menu sound, and the player of the tap before is released
		assertTrue(sounds.size() >= 3);
		// Every player but the newest must have been released, which Robolectric reports as END,
		// while the newest is still STARTED.
		for (MediaPlayer sound : sounds.subList(0, sounds.size() - 1))
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(sounds.size() - 1)).getState());
	}

	@Test
	public void VisualisationListRefusesNoneSellsAndSavesAChoice()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnToggleVisualisations);
		// Visualisation 14 is not bought, so it shows a buy button in place of its check box.
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonBuy14).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.checkAutoCycle14).getVisibility());
		assertEquals("Buy (stand-in)", Text(a.findViewById(R.id.buttonBuy14)));
		Click(a, R.id.buttonBuy14);
		// The purchase fails here, and the activity reports it in a toast.
		assertEquals("Purchase was not successful", ShadowToast.getTextOfLatestToast());

		int[] boxes = {R.id.checkAutoCycle01, R.id.checkAutoCycle02, R.id.checkAutoCycle03, R.id.checkAutoCycle04,
			R.id.checkAutoCycle05, R.id.checkAutoCycle06, R.id.checkAutoCycle07, R.id.checkAutoCycle08, R.id.checkAutoCycle09,
			R.id.checkAutoCycle10, R.id.checkAutoCycle11, R.id.checkAutoCycle12, R.id.checkAutoCycle13};
		// One click on each of the thirteen boxes clears them all, so they start out ticked.
		for (int id : boxes)
			Click(a, id);
		Back(a);
		// With nothing chosen, Back is refused with an alert, and the list stays on screen.
		assertEquals("You must select at least one visualisation!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNotNull(a.findViewById(R.id.checkAutoCycle01));
		// Box 03 is saved under the zero-based key ToggleVis2; ticking it alone is enough for Back
		// to return to the main menu.
		Click(a, R.id.checkAutoCycle03);
		Back(a);
		assertNotNull(a.findViewById(R.id.txtQualitySetting));
		assertTrue(Prefs().getBoolean("ToggleVis2", false));
		assertFalse(Prefs().getBoolean("ToggleVis0", true));
	}

	@Test
	public void PreviewOfAnUnboughtVisualisationEndsAfter15SecondsInAll()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnToggleVisualisations);
		// Tapping the image of the unbought visualisation 14 starts a preview.
		Click(a, R.id.ImageView14);
		VisualiserViewOGLRenderer renderer = Loaded(a);
		// Moving the last frame time back by 10 s makes the next frame count 10 s of preview,
		// under the 15 s limit, so the view stays.
		renderer.m_LastTime -= 10000;
		renderer.onDrawFrame(null);
		Idle();
		assertNotNull(a.m_ViewOGL);
		// Away from the app and back, then 5 s more; the GL thread draws on until the main
		// thread handles the stop.
		m_Controller.pause().resume();
		renderer = Loaded(a);
		// Another 5 s after the resume makes 15 s in all, so the 10 s used before the pause must
		// have been kept.
		renderer.m_LastTime -= 5000;
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		Idle();
		// The preview has ended: the GL view is gone and the visualisation list is back.
		assertNull(a.m_ViewOGL);
		assertNotNull(a.findViewById(R.id.checkAutoCycle01));
	}

	@Test
	public void VisualiseShowsTheGLViewAndOverlayAndBackReturns()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnVisualise);
		assertTrue(a.m_ViewOGL.isAttachedToWindow());
		assertEquals(View.VISIBLE, a.findViewById(R.id.visUIlayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.UIlayout_pauseButton).getVisibility());
		Back(a);
		// Back from the visualisation drops the GL view and returns to the main menu.
		assertNull(a.m_ViewOGL);
		assertNotNull(a.findViewById(R.id.txtQualitySetting));
	}

	@Test
	public void FatalErrorDescribesTheErrorAndSendMailsTheStackTrace()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnVisualise);
		VisualiserViewOGLRenderer renderer = a.m_ViewOGL.GetRenderer();
		renderer.onSurfaceChanged(null, 320, 480);
		// The next GL error check sees GL_INVALID_OPERATION, so this frame ends the visualisation
		// with a fatal error.
		ShadowGLES20StandIn.SetError(GLES20.GL_INVALID_OPERATION);
		renderer.onDrawFrame(null);
		Idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Text(dialog.findViewById(R.id.generic_error_descr)).startsWith("Visualisation was stopped because of an OpenGL error."));
		assertNotNull(a.findViewById(R.id.txtQualitySetting));
		// Sending starts an ACTION_SEND intent whose text holds the stack trace of the
		// ResourceLoader RuntimeException.
		dialog.findViewById(R.id.send_error_button).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.RuntimeException: ResourceLoader"));
	}

	@Test
	public void AboutLinksAndLiveWallpaperStartTheirIntents()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnAbout);
		View about = a.findViewById(android.R.id.content);
		// Each link is found by its text on the About screen and must start an ACTION_VIEW intent.
		for (String link : new String[] {"Author's website", "Privacy policy", "Volleyball game", "Slideshow app"})
		{
			ArrayList<View> found = new ArrayList<View>();
			about.findViewsWithText(found, link, View.FIND_VIEWS_WITH_TEXT);
			found.get(0).performClick();
			assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		}
		Back(a);
		Click(a, R.id.btnLiveWallpaper);
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", shadowOf(a).getNextStartedActivity().getAction());
		// With activity checking on, the chooser intent no longer resolves, so the activity shows
		// an alert instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Click(a, R.id.btnLiveWallpaper);
		assertEquals("Your device does not support live wallpaper picking!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void RecreatedActivityComesBackOnItsScreen()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnQuality);
		// Recreated as on a rotation, the activity must come back on the quality screen.
		m_Controller.recreate();
		a = m_Controller.get();
		assertNotNull(a.findViewById(R.id.radio_high));
		Back(a);
		Click(a, R.id.btnVisualise);
		a.m_ViewOGL.GetRenderer().onSurfaceChanged(null, 320, 480);
		// Moves to the second visualisation, index 1, which the recreated view must keep.
		a.m_ViewOGL.GetRenderer().GetVisManager().NextClicked();
		m_Controller.recreate();
		a = m_Controller.get();
		// The visualisation is checked once the new surface has arrived.
		a.m_ViewOGL.GetRenderer().onSurfaceChanged(null, 320, 480);
		assertEquals(1, a.m_ViewOGL.getCurrentVis());
		assertEquals(View.VISIBLE, a.findViewById(R.id.visUIlayout).getVisibility());

		// An unbought preview keeps its clock through a rotation.
		Back(a);
		Click(a, R.id.btnToggleVisualisations);
		Click(a, R.id.ImageView15);
		// 10 s of preview used; after recreation the timer must be running and, once the surface
		// comes, must still hold 10.
		a.m_ViewOGL.GetRenderer().m_TotalElapsedPreviewTime = 10;
		m_Controller.recreate();
		a = m_Controller.get();
		assertTrue(a.m_ViewOGL.GetRenderer().m_bdoTimer);
		a.m_ViewOGL.GetRenderer().onSurfaceChanged(null, 320, 480);
		assertEquals(10, a.m_ViewOGL.GetRenderer().m_TotalElapsedPreviewTime, 0);
	}

	@Test
	public void LeavingAndComingBackKeepsTheVisualisation()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnVisualise);
		VisualisationManagerOGL visManager = Loaded(a).GetVisManager();
		visManager.NextClicked();
		// Two Next clicks reach index 2, which a pause and resume must not reset.
		visManager.NextClicked();
		m_Controller.pause().resume();
		Loaded(a);
		assertEquals(2, a.m_ViewOGL.getCurrentVis());
	}

	@Test
	public void OverlayButtonsToastSendMediaKeysAndSaveAScreenshot()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnVisualise);
		VisualiserViewOGLRenderer renderer = Loaded(a);
		Click(a, R.id.UIlayout_pauseButton);
		assertEquals("Visualisation playlist is now PAUSED", ShadowToast.getTextOfLatestToast());
		Click(a, R.id.UIlayout_cycleButton);
		assertEquals("Visualisation playlist is now CYCLING", ShadowToast.getTextOfLatestToast());

		a.OnVISUIMusicNextButtonClicked(null);
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Music next is sent as two media-button broadcasts, a key down and a key up, both with
		// KEYCODE_MEDIA_NEXT.
		assertEquals(2, broadcasts.size());
		KeyEvent down = broadcasts.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		KeyEvent up = broadcasts.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		assertEquals(Intent.ACTION_MEDIA_BUTTON, broadcasts.get(0).getAction());
		assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, down.getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, up.getAction());

		// The screenshot goes to the root of external storage under this name.
		File shot = new File(Environment.getExternalStorageDirectory(), "Visualisator5000_screenshot.png");
		a.OnVISUIScreenShotButtonClicked(null);
		// The shot is saved by the next frame drawn, not by the click itself.
		renderer.onDrawFrame(null);
		assertTrue(shot.length() > 0);
	}

	@Test
	public void MenuChecksAreSavedAndShownOnTheNextStart()
	{
		MainActivity a = Start(true);
		Click(a, R.id.checkAutoCycle);
		// Unticking auto cycle also disables its seek bar.
		assertFalse(a.findViewById(R.id.seekbar).isEnabled());
		Click(a, R.id.checkShuffle);
		Click(a, R.id.checkMenuSounds);
		Click(a, R.id.checkDoSilenceDetection);
		m_Controller.pause().stop().destroy();
		// One click unticked each box, so a fresh start must read them back from the saved
		// settings and show them unticked.
		a = Start(true);
		for (int id : new int[] {R.id.checkAutoCycle, R.id.checkShuffle, R.id.checkMenuSounds, R.id.checkDoSilenceDetection})
			assertFalse(((android.widget.CheckBox) a.findViewById(id)).isChecked());
	}

	@Test
	public void RemoveAdsOffersTheListAndBackAsksBeforeQuitting()
	{
		MainActivity a = Start(true);
		Click(a, R.id.btnBuyAdFreeVersion);
		// Accepting the remove-ads prompt opens the visualisation list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		assertNotNull(a.findViewById(R.id.checkAutoCycle01));
		Back(a);
		// The first Back returns to the main menu; the second asks before quitting.
		Back(a);
		android.app.AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to quit the application?", shadowOf(quit).getMessage());
		assertFalse(a.isFinishing());
		// Only confirming the dialog finishes the activity.
		quit.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		assertTrue(a.isFinishing());
	}
}
