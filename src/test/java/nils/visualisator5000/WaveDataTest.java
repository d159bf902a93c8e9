/*
 * Feeds made-up blocks into one WaveData of 1024 samples at 44100 Hz and checks what it derives
 * from them. Feed calls SetWaveData once per block and reads the beat flag after each call, while
 * the FFT is only computed when UpdateFFT is called. The tests cover the peak bin and its
 * frequency, the volume, sub-band energy, beat counts for clicks and silence, and half-steps from
 * C2.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;

public class WaveDataTest {
	private final WaveData m_Data = new WaveData(1024, 44100, new Application());

	// Feeds seconds of sound in 1024-sample blocks; clickEvery 0 is silence. Counts beats read
	// once a block.
	private int Feed(double seconds, int clickEvery, double sineFreq) {
		short[] block = new short[1024];
		int beats = 0;
		for (int pos = 0; pos < seconds * 44100; pos += block.length) {
			for (int i = 0; i < block.length; i++) {
				int t = pos + i;
				// A click is a 400-sample burst at the start of every clickEvery samples;
				// clickEvery 0 gives none.
				double click = clickEvery > 0 && t % clickEvery < 400 ? 20000 * Math.sin(t * 0.6) : 0;
				// With sineFreq 0 the sine term is always 0, so only the clicks, or silence,
				// remain.
				block[i] = (short) (click + 10000 * Math.sin(2 * Math.PI * sineFreq * t / 44100));
			}
			m_Data.SetWaveData(block);
			if (m_Data.GetBeatDetected())
				beats++;
		}
		return beats;
	}

	@Test
	public void sineGivesItsBinItsBandAndVolume() {
		Feed(0.1, 0, 1000);
		m_Data.UpdateFFT();
		int peak = 0;
		for (int i = 0; i < m_Data.m_FftData.capacity(); i++)
			if (m_Data.m_FftData.get(i) > m_Data.m_FftData.get(peak))
				peak = i;
		assertEquals(m_Data.GetBinFromFreq(1000, 44100), peak);
		// The tolerance is one bin's width, 44100 / 1024 ≈ 43.07 Hz.
		assertEquals(1000, m_Data.GetFreqFromFFTbin(peak, 44100), 44100f / 1024);
		assertTrue(m_Data.GetVolume() > 0.1f);
		// The 1 kHz tone's band, 800 to 1200 Hz, must hold over ten times the energy of the 3 to 6
		// kHz band.
		assertTrue(m_Data.GetEnergyInSubBand(800, 1200) > 10 * m_Data.GetEnergyInSubBand(3000, 6000));
	}

	@Test
	public void clicksGiveBeatsAndSilenceNone() {
		// Five seconds of zeros must give no beat at all.
		assertEquals(0, Feed(5, 0, 0));
		// 120 clicks a minute for 10 s
		int beats = Feed(10, 22050, 0);
		assertTrue("beats: " + beats, beats >= 15 && beats <= 30);
	}

	@Test
	public void halfStepsCountFromC2() {
		// 12 · log2(440 / 65.41) = 12 · 2.75 = 33, so A at 440 Hz lies 33 half-steps above C2.
		assertEquals(33, m_Data.GetHalfStepsFromC2(440), 0.01f);
		assertEquals(0, m_Data.GetHalfStepsFromC2(65.41f), 0.01f);
	}
}
