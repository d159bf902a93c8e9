package nils.visualisator5000;

public class AudioHelper {
	// Average absolute amplitude of the wave data, normalised to [0, 1]
	public static float CalcVolume(short[] waveData)
	{
		float volume = 0;
		
		for (int i = 0; i < waveData.length; i++)
		{
			volume += Math.abs(waveData[i] / 32767.0f);
		}
		// An empty array gives 0/0, so the result is NaN.
		volume /= waveData.length;
		
		return volume;
	}
	
	
	
	// The waveData is expected to be in shorts [-32768, 32767]
	public static float GetMaxAmplitude(short[] waveData)
	{
		int biggestval = 0;
		for (int i = 0; i < waveData.length; i++)
		{
			int absval = Math.abs(waveData[i]);
			if (absval > biggestval)
				biggestval = absval;
		}
		// Math.abs(-32768) is 32768, so the result can reach 32768/32767, just above 1. An empty
		// array gives 0.
		return (float)biggestval / 32767.0f;		
	}
	
	
	
	// Multiplies the wavedata by an amplitudeMultiplier using fixed-point arithmetic
	public static void Amplify(short[] waveData, float amplitudeMultiplier)
	{
		// Q15 gain: 0.5 becomes 16384, and sample 1000 gives 1000*16384>>15 = 500. Results beyond
		// the 16-bit range are clamped to it.
		int multiplier = (int) (32768.0f * amplitudeMultiplier);
		for (int i = 0; i < waveData.length; i++)
		{
			int val = waveData[i];
			waveData[i] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, ((long)val * multiplier) >> 15));
		}
	}
}
