/*
 * Scalar helpers for interpolation and range limiting.
 */
package nils.visualisator5000;

public class MathHelper {
	public static float lerp(float a, float b, float w)
	{
		return ((1-w)*a)+(w*b);
	}
	
	public static double lerp(double a, double b, double w)
	{
		return ((1-w)*a)+(w*b);
	}
	
	/**
	 * The weight is eased by the curve t*t*(3-2t): t=0.25 gives 0.15625 and t=0.5 gives 0.5.
	 */
	public static float smoothLerp(float x0, float x1, float t)
	{
		return x0 + (x1 - x0) * (t * t * (3 - 2 * t));
	}
	
	/**
	 * Below min gives min and above max gives max; otherwise f is returned unchanged.
	 */
	public static float clamp(float f, float min, float max)
	{
		if (f < min)
			f = min;
		else if (f > max)
			f = max;
		return f;
	}
	
	public static int clamp(int f, int min, int max)
	{
		if (f < min)
			f = min;
		else if (f > max)
			f = max;
		return f;
	}
}
