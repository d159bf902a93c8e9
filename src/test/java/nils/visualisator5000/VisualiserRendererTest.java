/*
 * Drives VisualiserViewOGLRenderer as a device would, on a fake clock: Visualise picks and marks
 * visualisations as bought, presses the Visualise button, and then calls onSurfaceChanged. Frame
 * moves m_LastTime back to make time pass, draws a frame and fails on any recorded error. The
 * shadow microphone feeds a tone that switches between soft and loud, or silence when m_bSilent is
 * set. The tests cover every visualisation alone and in turn, shuffle, auto-cycle and its
 * cross-fade, the playlist buttons, surface restarts, the frame-buffer pool, the silence dialog,
 * and a GL error.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.opengl.GLES20;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

import nils.engine5000.FrameBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The renderer as the Visualise button starts it and a device drives it: onSurfaceChanged, frames
 * until the resources are loaded, then frames of the visualisations, with sound from the mic.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualiserRendererTest {
	private MainActivity m_Activity;
	/**
	 * Volatile because the audio thread reads it inside the shadow source while the test thread
	 * switches it.
	 */
	private volatile boolean m_bSilent = false;

	@Before
	public void SetUp() {
		// A tone, loud and soft by turns every quarter second, or silence
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long m_T = 0;
			public int readInShortArray(short[] s, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, m_T++)
					s[offset + i] = m_bSilent ? 0 : (short) (1000 * Math.sin(m_T * 0.3) * (1 + 9 * (m_T / 5500 % 2)));
				try { Thread.sleep(20); } catch (InterruptedException e) { }
				return size;
			}
		});
		// The activity is only created, not resumed, so the test sets its choices itself before
		// pressing Visualise.
		m_Activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// With shuffle off, the playlist keeps its registered order, so the tests can name
		// indices.
		m_Activity.m_bShuffle = false;
	}

	@After
	public void TearDown() {
		// Closing the view stops the renderer and its audio thread, so they do not run on into the
		// next test.
		if (m_Activity.m_ViewOGL != null)
			m_Activity.m_ViewOGL.Close();
	}

	// Visualises the given visualisations (bought) from the microphone, cycling every second
	private VisualiserViewOGLRenderer Visualise(boolean autoCycle, int... visualisations) {
		// Clears every toggle first so that only the given visualisations go into the playlist.
		Arrays.fill(m_Activity.m_ToggleList, false);
		for (int v : visualisations) {
			m_Activity.m_ToggleList[v] = true;
			m_Activity.m_PurchasedList[v].m_Purchased = true;
		}
		m_Activity.m_AudioSource = 1;
		m_Activity.m_Quality = 1;
		m_Activity.m_bAutoCycle = autoCycle;
		m_Activity.m_CycleSpeed = 1.0f;
		m_Activity.onVisualiseButtonClicked(null);
		VisualiserViewOGLRenderer renderer = m_Activity.m_ViewOGL.GetRenderer();
		// A null GL and a 320 x 480 surface take the place of what a device would pass in.
		renderer.onSurfaceChanged(null, 320, 480);
		// Resources load over several frames; visualisation frames begin only once loading is
		// done.
		while (!renderer.m_BitmapHelperOGL.IsLoadingDone())
			Frame(renderer, 0.02);
		return renderer;
	}

	// Draws a frame the given seconds after the last one; the renderer must record no error
	private static void Frame(VisualiserViewOGLRenderer renderer, double seconds) {
		// Moving the last frame's time back by the given seconds makes the renderer see that much
		// time pass without the test having to wait.
		renderer.m_LastTime -= (long) (seconds * 1000);
		renderer.onDrawFrame(null);
		if (renderer.m_NastyException != null)
			throw new AssertionError("error type " + renderer.m_ErrorType, renderer.m_NastyException);
	}

	@Test
	public void eachVisualisationDrawsAloneAndInTurn() throws Exception {
		// No visualisation has place 16, so there is one fewer index than m_NumVisualisations: v
		// 0..15 maps to itself and v 16 onward to v + 1.
		int[] all = new int[MainActivity.m_NumVisualisations - 1];
		for (int v = 0; v < all.length; v++) {
			all[v] = v < 16 ? v : v + 1; // no visualisation has place 16
			VisualiserViewOGLRenderer renderer = Visualise(false, all[v]);
			for (int f = 0; f < 10; f++)
				Frame(renderer, 0.04);
			// Closing before the next Visualise call keeps a single renderer and audio thread
			// alive at a time.
			m_Activity.m_ViewOGL.Close();
		}
		// All together, each is freed when Next leaves it
		VisualiserViewOGLRenderer renderer = Visualise(false, all);
		VisualisationManagerOGL manager = renderer.GetVisManager();
		for (int v = 0; v < all.length; v++) {
			for (int f = 0; f < 5; f++)
				Frame(renderer, 0.04);
			manager.NextClicked();
			// After Next, the visualisation just left must have freed its data.
			assertFalse(manager.m_RegisteredVisualisations[v].m_DataAllocated);
		}
		// all.length presses of Next run through every entry and wrap back to the first.
		assertEquals(0, manager.getCurrentVis());
	}

	@Test
	public void shuffleReordersThePlaylistKeepingEachOnce() {
		m_Activity.m_bShuffle = true;
		String[] registered = {"Blue Warp", "Green Vortex", "Shiny", "Plasma", "Shiny Vortex", "Plasma Redux"};
		boolean reordered = false;
		// A random shuffle can keep the order by chance (1 in 720 for six), so up to three runs
		// are tried before failing.
		for (int run = 0; run < 3 && !reordered; run++) {
			VisualisationManagerOGL manager = Visualise(false, 0, 1, 2, 3, 4, 5).GetVisManager();
			HashSet<String> names = new HashSet<String>();
			for (int v = 0; v < 6; v++) {
				names.add(manager.m_RegisteredVisualisations[v].m_Name);
				reordered |= !registered[v].equals(manager.m_RegisteredVisualisations[v].m_Name);
			}
			// Six distinct names mean the shuffle neither lost nor repeated an entry.
			assertEquals(6, names.size());
			m_Activity.m_ViewOGL.Close();
		}
		assertTrue(reordered);
	}

	// Presses a playlist button; the GL thread runs the step and asks for its toast last
	private void Click(Runnable button, VisualisationManagerOGL manager, int expected) throws Exception {
		String toast = "Now showing '" + manager.m_RegisteredVisualisations[expected].m_Name + "'";
		button.run();
		// Polls for up to 2 s, idling the main looper each time so that the toast posted from the
		// GL thread gets shown.
		for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(expected, manager.getCurrentVis());
	}

	@Test
	public void autoCycleCrossFadesAndButtonsStepAndWrap() throws Exception {
		VisualiserViewOGLRenderer renderer = Visualise(true, 0, 1);
		VisualisationManagerOGL manager = renderer.GetVisManager();
		// At 0.9 s the cycle time of 1 s has not passed, so the next visualisation has not been
		// set up yet.
		Frame(renderer, 0.9);
		assertFalse(manager.m_RegisteredVisualisations[1].m_DataAllocated);
		Frame(renderer, 0.6); // past the cycle time of 1 s the 2 s cross-fade draws both
		assertTrue(manager.m_RegisteredVisualisations[1].m_DataAllocated);
		assertEquals(0, manager.getCurrentVis());
		// At 3.0 s the 1 s cycle plus the 2 s cross-fade is over, so the second entry is current
		// and the first has been freed.
		Frame(renderer, 1.5);
		assertEquals(1, manager.getCurrentVis());
		assertFalse(manager.m_RegisteredVisualisations[0].m_DataAllocated);

		VisualiserViewOGL view = m_Activity.m_ViewOGL;
		// With two entries, Next from 1 wraps to 0 and Previous from 0 wraps to 1.
		Click(view::NextClicked, manager, 0);
		Click(view::NextClicked, manager, 1);
		Click(view::PreviousClicked, manager, 0);
		Click(view::PreviousClicked, manager, 1);
		Frame(renderer, 0.04);
	}

	@Test
	public void aNewSurfaceRestartsTheRendererWithOneAudioSource() {
		VisualiserViewOGLRenderer renderer = Visualise(false, 0);
		// The audio source is kept as a Thread so that its liveness can be checked after the
		// surface changes.
		Thread first = (Thread) renderer.GetVisManager().m_AudioSource;
		renderer.onSurfaceChanged(null, 480, 320);
		while (!renderer.m_BitmapHelperOGL.IsLoadingDone())
			Frame(renderer, 0.02);
		// The new surface must stop the old audio thread and start a fresh one, so only one source
		// is reading.
		assertFalse(first.isAlive());
		assertTrue(((Thread) renderer.GetVisManager().m_AudioSource).isAlive());
	}

	@Test
	public void oscilloscopesResizeTheSharedBuffersAndThePoolFreesWhatItCannotKeep() {
		BitmapHelperOGL helper = Visualise(false, 0).m_BitmapHelperOGL;
		float[] color = {1f, 1f, 1f};
		FrameBuffer target = helper.m_fbPool.GetBuffer(320, 240, false, false);
		// Drawing 200, then 100, then 200 samples makes the shared oscilloscope buffers shrink and
		// grow again.
		helper.DrawSimpleOscilloscope(target, color, color, new short[200], 1f);
		helper.DrawFatHorizOsc(target, new short[100], color, 0.05f);
		helper.DrawSimpleOscilloscope(target, color, color, new short[200], 1f);

		// With twenty free buffers kept, a released one is freed at once
		FrameBufferPool pool = new FrameBufferPool();
		FrameBuffer[] buffers = new FrameBuffer[20];
		for (int i = 0; i < 20; i++)
			buffers[i] = pool.GetBuffer(64, 64, false, false);
		for (FrameBuffer buffer : buffers)
			pool.ReleaseFrameBuffer(buffer);
		// With twenty free buffers already held, the pool keeps no more, so releasing a
		// twenty-first must delete its framebuffer.
		FrameBuffer extra = pool.GetBuffer(32, 32, false, false);
		// Counted just before the release, so the assert sees exactly one more deletion.
		int deleted = ShadowGLES20StandIn.NumDeletedFramebuffers();
		pool.ReleaseFrameBuffer(extra);
		assertEquals(deleted + 1, ShadowGLES20StandIn.NumDeletedFramebuffers());
	}

	@Test
	public void unchangedVolumeBringsFakeOutputUntilSoundReturns() throws Exception {
		VisualiserViewOGLRenderer renderer = Visualise(false, 7);
		WaveData data = renderer.GetVisManager().m_AudioSource.GetWaveData(false);
		// The pause lets the audio thread read silent blocks before the frames check the volume.
		m_bSilent = true;
		Thread.sleep(100);
		// Seven frames of 0.5 s give 3.5 s of unchanged volume, long enough for the renderer to
		// switch on fake output.
		for (int f = 0; f < 7; f++)
			Frame(renderer, 0.5);
		// The silence dialog is shown through the main looper, so it must be idled before the
		// dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(data.m_bFakeOutput);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Silence detected", shadowOf(dialog).getTitle());
		assertTrue(dialog.isShowing());

		m_bSilent = false;
		Thread.sleep(100);
		// One frame after sound comes back must clear fake output and dismiss the dialog.
		Frame(renderer, 0.04);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(data.m_bFakeOutput);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void glErrorInAFrameStopsTheVisualisation() throws Exception {
		VisualiserViewOGLRenderer renderer = Visualise(false, 0);
		// The next GL error check inside the frame reports out of memory.
		ShadowGLES20StandIn.SetError(GLES20.GL_OUT_OF_MEMORY);
		renderer.onDrawFrame(null);
		assertEquals(1, renderer.m_ErrorType);
		shadowOf(Looper.getMainLooper()).idle();
		// The error makes the activity drop its view and show the fatal error dialog instead.
		assertNull(m_Activity.m_ViewOGL);
		assertTrue(m_Activity.m_FatalErrorDialog.isShowing());
	}
}
