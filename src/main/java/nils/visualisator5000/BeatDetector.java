package nils.visualisator5000;

/**
 * Flags a beat when a block's energy exceeds the history average by a factor that shrinks as the
 * history varies more.
 */
public class BeatDetector {
	public boolean m_bBeatDetected = false;
	
	public float m_BlockEnergy = 0.0f;
	public float m_AverageEnergy = 0.0f;
	public float m_Variance = 0.0f;
	public float m_BeatThresholdConstant = 0.0f;
	protected float[] m_LevelHistory;
	
	/**
	 * History starts at zero, so the first positive energy always counts as a beat. numLevels must
	 * be at least 1.
	 */
	public BeatDetector(int numLevels)
	{
		m_LevelHistory = new float[numLevels];
		for (int i = 0; i < m_LevelHistory.length; i++)
			m_LevelHistory[i] = 0.0f;
	}
	
	/**
	 * Threshold factor: variance 0 gives 1.514, variance 200 gives 1.0, and larger variances push
	 * it lower.
	 */
	public void AddEnergy(float energy)
	{
		m_BlockEnergy = energy;
				
		// Calculate the average energy of the block history
		m_AverageEnergy = CalcAverageEnergy();
		
		// Calculate the variance of the block history
		m_Variance = CalcVariance(m_AverageEnergy);
		
		
		// Calculate the beat constant value as a linear function of the variance
		m_BeatThresholdConstant = (-0.0025714f * m_Variance) + 1.5142857f;
		
		
		// 4) Compare the block energy with the average energy multiplied by the constant
		if (m_BlockEnergy > m_AverageEnergy * m_BeatThresholdConstant)
			BeatDetected();

		
		// History is updated after the comparison, so a block is judged only against earlier
		// blocks.
		UpdateHistoryBuffer(m_BlockEnergy);
	}
	
	private float CalcVariance(float averageEnergy)
	{
		// 3) Calculate the variance of the history buffer values
		float variance = 0.0f;
		for (int i = 0; i < m_LevelHistory.length; i++)
		{
			float localVariance = m_LevelHistory[i] - averageEnergy;
			variance += localVariance * localVariance;
		}
		variance /= m_LevelHistory.length;
		
		return variance;
	}
	
	private void UpdateHistoryBuffer(float blockEnergy)
	{
		// 5) Shift all the history values one place and update the current energy value
		for (int i = 0; i < m_LevelHistory.length - 1; i++)
			m_LevelHistory[i] = m_LevelHistory[i + 1];
		m_LevelHistory[m_LevelHistory.length - 1] = blockEnergy;				
	}
	
	float CalcBlockEnergy(short[] waveData)
	{
		float blockEnergy = 0.0f;
		
		// 1) Calculate the block energy for the raw pcm data
		for (int i = 0; i < waveData.length; i++)
		{
			// Treat the data as -1...1 instead of -32767...32767
			float fSample = (float)waveData[i] / 32767.0f;
			blockEnergy += (fSample * fSample);				
		}
		
		blockEnergy /= (float)waveData.length;
		
		return blockEnergy;
	}
	
	private void BeatDetected()
	{		
		m_bBeatDetected = true;
	}
	
	private float CalcAverageEnergy()
	{
		// 2) Calculate the average energy for the history buffer
		float average = 0.0f;
		for (int i = 0; i < m_LevelHistory.length; i++)
			average += m_LevelHistory[i];
		average /= m_LevelHistory.length;
		
		return average;
	}

	/**
	 * The flag latches until read here, so several beats between reads collapse into one.
	 */
	public boolean GetAndReset_IsBeatDetected()
	{
		boolean retval = m_bBeatDetected;
		m_bBeatDetected = false;
		return retval;
	}
}
