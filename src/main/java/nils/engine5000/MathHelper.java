package nils.engine5000;

public class MathHelper {
	public static float clamp(float f, float min, float max)
	{
		if (f < min)
			f = min;
		else if (f > max)
			f = max;
		return f;
	}
}
