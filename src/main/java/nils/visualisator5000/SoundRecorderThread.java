package nils.visualisator5000;

/**
 * What the three recorders share: a thread that captures block after block and hands each to its
 * WaveData, paused and stopped on request.
 */
public abstract class SoundRecorderThread extends Thread implements ISoundRecorder {
	protected WaveData m_WaveData = null;
	protected short[] m_Samples;
	protected int m_SampleRate;
	private volatile boolean m_bRunning = false;
	private volatile boolean m_bPaused = false;

	/**
	 * Waits for the next block and captures it into m_Samples; returns whether one came.
	 */
	protected abstract boolean Capture();

	/**
	 * Frees the capture device once the thread has ended; Stop may come twice.
	 */
	protected void Release()
	{
	}

	public void run()
	{
		while (m_bRunning)
		{
			if (m_bPaused)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
			}
			else if (Capture())
				m_WaveData.SetWaveData(m_Samples);
		}
	}

	public void Start()
	{
		m_bRunning = true;
		start();
	}

	public void Stop()
	{
		m_bRunning = false;
		try
		{
			join();
		}
		catch (InterruptedException e)
		{
		}
		Release();
	}

	public void Pause()
	{
		m_bPaused = true;
	}

	public void Resume()
	{
		m_bPaused = false;
	}

	public int GetSampleRate()
	{
		return m_SampleRate;
	}

	public void ActivateFakeOutput(boolean onlyRenderFakeWavePattern)
	{
		m_WaveData.m_bFakeOutput = onlyRenderFakeWavePattern;
	}

	public WaveData GetWaveData(boolean doFFT)
	{
		if (doFFT)
			m_WaveData.UpdateFFT();
		return m_WaveData;
	}
}
