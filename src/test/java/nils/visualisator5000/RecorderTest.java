/*
 * Runs each recording path under Robolectric with made-up sound: the Visualizer path, the
 * microphone path and the snoop path, which gets silence. Visualizer() and Mic() install a shadow
 * source, then Init and Start the recorder. The tests poll with Within until its WaveData shows
 * sound, a beat or fake output, and they Stop each recorder at the end. They check the FFT peak
 * bin for a 1 kHz sine, that beats come from clicks only, and that fake output fills the wave data
 * without counting as volume.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	// Sample t of a 1 kHz sine, or of clicks at 120 a minute
	private static double Sample(long t, int rate, boolean clicks) {
		// With a period of rate / 2 samples there are two clicks a second, 120 a minute, and each
		// is a 400-sample burst followed by silence.
		if (clicks)
			return t % (rate / 2) < 400 ? Math.sin(t * 0.6) : 0;
		return Math.sin(2 * Math.PI * 1000 * t / rate);
	}

	private ISoundRecorder Visualizer(boolean clicks) {
		mediaPlayerVisualizerThread recorder = new mediaPlayerVisualizerThread();
		Application app = RuntimeEnvironment.getApplication();
		recorder.Init(app, null, app);
		// m_Visualizer is the recorder's own Visualizer, so its shadow source must be set after
		// Init has created it and before Start reads from it.
		shadowOf(recorder.m_Visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			long m_T = 0;
			// The Android Visualizer reports its rate in milliHertz, so 44100000 stands for 44.1
			// kHz.
			public int getSamplingRate() { return 44100000; }
			public int getWaveForm(byte[] w) {
				for (int i = 0; i < w.length; i++)
					w[i] = (byte) (128 + 100 * Sample(m_T++, 44100, clicks));
				return 0;
			}
		});
		recorder.Start();
		return recorder;
	}

	private ISoundRecorder Mic() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long m_T = 0;
			public int readInShortArray(short[] s, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					s[offset + i] = (short) (10000 * Sample(m_T++, 22050, false));
				// The pause keeps the reads spread out in time, as a real microphone delivers
				// them, instead of producing samples as fast as the thread can loop.
				try { Thread.sleep(100); } catch (InterruptedException e) { }
				return size;
			}
		});
		ISoundRecorder recorder = new micRecordingThread(22050, 2205);
		Application app = RuntimeEnvironment.getApplication();
		recorder.Init(app, null, app);
		recorder.Start();
		return recorder;
	}

	private static boolean Within(long millis, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms until the deadline and returns true at the first success; a condition
		// that never holds costs the full wait and gives false.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10))
			if (condition.getAsBoolean())
				return true;
		return false;
	}

	@Test
	public void sineThroughEachRecorderPeaksAtItsBin() throws Exception {
		for (ISoundRecorder recorder : new ISoundRecorder[] { Visualizer(false), Mic() }) {
			// A volume above zero shows that the recorder thread has read data, so the FFT that
			// follows is taken over real samples.
			assertTrue(Within(2000, () -> recorder.GetWaveData(false).GetVolume() > 0));
			WaveData data = recorder.GetWaveData(true);
			int peak = 0;
			for (int i = 0; i < data.m_FftData.capacity(); i++)
				if (data.m_FftData.get(i) > data.m_FftData.get(peak))
					peak = i;
			// The bin is worked out from each recorder's own sample rate, so the Visualizer path
			// (44.1 kHz) and the mic path (22050 Hz) expect different indices.
			assertEquals(data.GetBinFromFreq(1000, recorder.GetSampleRate()), peak);
			recorder.Stop();
		}
	}

	@Test
	public void clicksGiveBeatsAndSilenceNone() throws Exception {
		ISoundRecorder clicks = Visualizer(true);
		assertTrue(Within(3000, () -> clicks.GetWaveData(false).GetBeatDetected()));
		clicks.Stop();
		ISoundRecorder silence = new mediaPlayerSnoopThread();
		silence.Init(null, null, RuntimeEnvironment.getApplication());
		silence.Start();
		assertFalse(Within(1000, () -> silence.GetWaveData(false).GetBeatDetected()));
		silence.Stop();
	}

	@Test
	public void fakeOutputStartsAndStops() throws Exception {
		// Without Android 2.2's snoop call the snoop recorder hears silence.
		ISoundRecorder recorder = new mediaPlayerSnoopThread();
		recorder.Init(null, null, RuntimeEnvironment.getApplication());
		recorder.Start();
		WaveData data = recorder.GetWaveData(false);
		recorder.ActivateFakeOutput(true);
		assertTrue(Within(1000, () -> data.m_WaveData[100] != 0));
		// The volume stays 0 while fake output writes non-zero samples, so fake output must not be
		// counted as heard sound.
		assertEquals(0, data.GetVolume(), 0);
		recorder.ActivateFakeOutput(false);
		// Turning fake output off must bring the buffer back to the snoop path's silence.
		assertTrue(Within(1000, () -> data.m_WaveData[100] == 0));
		recorder.Stop();
	}
}
