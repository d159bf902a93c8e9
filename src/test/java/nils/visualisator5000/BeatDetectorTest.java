/*
 * Checks that BeatDetector flags only energy that stands out from its history, and that reading
 * the flag clears it.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeatDetectorTest {
	@Test
	public void aBlockIsABeatOnlyWhenItRisesAboveItsHistory() {
		BeatDetector detector = new BeatDetector(4);
		detector.AddEnergy(1.0f);
		assertTrue("first energy over an empty history", detector.GetAndReset_IsBeatDetected());
		assertFalse("the flag resets once read", detector.GetAndReset_IsBeatDetected());
		for (int i = 0; i < 4; i++)
			detector.AddEnergy(1.0f);
		// Clears whatever the steady run left in the flag.
		detector.GetAndReset_IsBeatDetected();
		detector.AddEnergy(1.4f);
		// After four energies of 1.0 fill a history of 4, 1.4 is no beat, while 3.0 is one.
		assertFalse("below 1.51 times a steady history", detector.GetAndReset_IsBeatDetected());
		detector.AddEnergy(3.0f);
		assertTrue("well above the history", detector.GetAndReset_IsBeatDetected());
	}
}
