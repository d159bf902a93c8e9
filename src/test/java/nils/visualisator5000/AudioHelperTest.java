/*
 * Checks AudioHelper's level and gain helpers on small hand-made blocks.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AudioHelperTest {
	@Test
	public void volumeIsTheMeanAbsoluteAmplitudeAndMaxThePeak() {
		short[] wave = { 32767, -32767, 0, 0 };
		// (32767 + 32767 + 0 + 0) / 4 over a full scale of 32767 is 0.5; the peak is full scale,
		// 1.0.
		assertEquals(0.5f, AudioHelper.CalcVolume(wave), 1e-6f);
		assertEquals(1.0f, AudioHelper.GetMaxAmplitude(wave), 1e-6f);
		assertEquals(0.0f, AudioHelper.CalcVolume(new short[8]), 0);
	}

	@Test
	public void amplifyScalesByAQ15Gain() {
		short[] wave = { 1000, -1000, 30000 };
		AudioHelper.Amplify(wave, 0.5f);
		assertArrayEquals(new short[] { 500, -500, 15000 }, wave);
		// Loud samples are clamped, not wrapped round to the other sign
		short[] loud = { 30000, -30000, 1000 };
		AudioHelper.Amplify(loud, 4.0f);
		// 30000 * 4 is 120000, held at 32767, and -120000 is held at -32768, while 1000 * 4 fits
		// as 4000.
		assertArrayEquals(new short[] { 32767, -32768, 4000 }, loud);
	}
}
