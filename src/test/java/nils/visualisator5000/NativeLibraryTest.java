/*
 * Drives the native KissFFT, BTrack and BufferHelper.copyJni directly on made-up sample blocks.
 * Each test builds direct buffers in native byte order with samples(), feeds them in, and calls
 * dispose() once it is done. The spectrum must peak at a sine's bin, and the beat tracker must
 * count clicks near their rate and find no beats in silence.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;

public class NativeLibraryTest {
	/**
	 * Wraps the samples in a direct, native-order buffer and rewinds it after the put, so the
	 * reader starts at sample 0 rather than at the end.
	 */
	private static ShortBuffer samples(short[] data) {
		ShortBuffer b = ByteBuffer.allocateDirect(data.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		b.put(data).rewind();
		return b;
	}

	@Test
	public void kissFFTSpectrumPeaksAtTheSinesBin() {
		int n = 1024;
		short[] sine = new short[n];
		for (int i = 0; i < n; i++)
			sine[i] = (short) (16000 * Math.sin(2 * Math.PI * 64 * i / n));
		// n / 2 + 1 floats, 513 for n = 1024, hold the bins from 0 up to half the sample rate.
		FloatBuffer spectrum = ByteBuffer.allocateDirect((n / 2 + 1) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		KissFFT fft = new KissFFT(n, new Application());
		fft.spectrum(samples(sine), spectrum);
		fft.dispose();
		int peak = 0;
		for (int i = 0; i <= n / 2; i++)
			if (spectrum.get(i) > spectrum.get(peak))
				peak = i;
		assertEquals(64, peak);
	}

	private static int countBeats(int seconds, int clickEverySamples) {
		int hop = 512;
		BTrack tracker = new BTrack(hop, new Application());
		int beats = 0;
		short[] block = new short[hop];
		for (int pos = 0; pos < seconds * 44100; pos += hop) {
			for (int i = 0; i < hop; i++) {
				// Math.max keeps the modulus at 1 or more, so silence (clickEverySamples 0) does
				// not divide by zero.
				int t = (pos + i) % Math.max(clickEverySamples, 1);
				// Clicks over a quiet hum, as in music; silence is all zeros.
				block[i] = clickEverySamples == 0 ? 0
						: (short) (t < 400 ? 20000 * Math.sin(t * 0.6) : 300 * Math.sin((pos + i) * 0.05));
			}
			if (tracker.detect(samples(block)))
				beats++;
		}
		tracker.dispose();
		return beats;
	}

	@Test
	public void bTrackFindsBeatsAtTheClickRateAndNoneInSilence() {
		// 120 clicks a minute for 20 s: about 40 clicks.
		int beats = countBeats(20, 22050);
		// At 44100 samples a second, 20 s of clicks every 22050 samples is 40 clicks; the range
		// leaves room for the tracker's start-up and for an extra beat or two.
		assertTrue("beats: " + beats, beats >= 30 && beats <= 44);
		assertEquals(0, countBeats(10, 0));
	}

	@Test
	public void copyJniWritesAtTheOffsetAndNowhereElse() {
		FloatBuffer dst = ByteBuffer.allocateDirect(10 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// The expected array puts source elements 1 to 3 at destination indices 4 to 6, so the
		// leading 9 is skipped and every other slot stays zero.
		BufferHelper.copyJni(new float[] { 9, 1, 2, 3 }, dst, 3, 1, 4);
		float[] expected = { 0, 0, 0, 0, 1, 2, 3, 0, 0, 0 };
		for (int i = 0; i < 10; i++)
			assertEquals(expected[i], dst.get(i), 0);
	}
}
