package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.media.audiofx.Visualizer;

/**
 * Any audio playing on the device: polls a Visualizer on the output mix (session 0) once per
 * block.
 */
public class mediaPlayerVisualizerThread extends Thread implements ISoundRecorder {
	protected Visualizer m_Visualizer = null;
	private Application m_Application = null;
	private WaveData m_WaveData = null;
	private byte[] m_Bytes = new byte[1024];
	private short[] m_Samples = new short[1024];
	private int m_SampleRate;
	private volatile boolean m_bRunning = false;
	private volatile boolean m_bPaused = false;

	public void Init(Context context, MainActivity mainActivity, Application application)
	{
		m_Visualizer = new Visualizer(0);
		m_Visualizer.setCaptureSize(m_Bytes.length);
		m_Application = application;
	}

	public void run()
	{
		while (m_bRunning)
		{
			if (!m_bPaused && m_Visualizer.getWaveForm(m_Bytes) == Visualizer.SUCCESS)
			{
				// 8-bit unsigned to 16-bit signed
				for (int i = 0; i < m_Bytes.length; i++)
					m_Samples[i] = (short)(((m_Bytes[i] & 0xff) - 128) << 8);
				m_WaveData.SetWaveData(m_Samples);
			}
			// A block lasts 21-23 ms at 48 or 44.1 kHz; polling a little faster skips no sound.
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public void Start()
	{
		// Reported in milliHertz
		m_SampleRate = m_Visualizer.getSamplingRate() / 1000;
		m_WaveData = new WaveData(m_Samples.length, m_SampleRate, m_Application);
		m_Visualizer.setEnabled(true);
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
		if (m_Visualizer != null)
		{
			m_Visualizer.release();
			m_Visualizer = null;
		}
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

	public String GetSilenceDetectedString()
	{
		return "Nothing is playing. Start some music and the visualisation follows it.";
	}
}
