/*
 * Checks that MathHelper's clamp pins float and int values below, above and inside a range, and
 * that lerp and smoothLerp meet their ends and midpoint.
 */
package nils.visualisator5000;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathHelperTest {
	@Test
	public void clampKeepsValuesInTheRange() {
		assertEquals(0.0f, MathHelper.clamp(-1.0f, 0.0f, 1.0f), 0);
		assertEquals(1.0f, MathHelper.clamp(2.0f, 0.0f, 1.0f), 0);
		assertEquals(0.25f, MathHelper.clamp(0.25f, 0.0f, 1.0f), 0);
		assertEquals(10, MathHelper.clamp(12, 0, 10));
		assertEquals(0, MathHelper.clamp(-3, 0, 10));
	}

	@Test
	public void lerpsMeetTheEndsAndSmoothLerpTheMiddle() {
		assertEquals(7.5f, MathHelper.lerp(5.0f, 10.0f, 0.5f), 1e-6f);
		assertEquals(10.0, MathHelper.lerp(5.0, 10.0, 1.0), 1e-9);
		assertEquals(7.5f, MathHelper.smoothLerp(5.0f, 10.0f, 0.5f), 1e-6f);
		// The expected weight 0.104 is 3t² − 2t³ at t = 0.2 (0.12 − 0.016), so smoothLerp must
		// bend below the straight line's 0.2 here.
		assertEquals(5.0f + 5.0f * 0.104f, MathHelper.smoothLerp(5.0f, 10.0f, 0.2f), 1e-5f);
	}
}
