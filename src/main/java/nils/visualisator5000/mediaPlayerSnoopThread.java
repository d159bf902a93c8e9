package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import java.lang.reflect.Method;

/**
 * Any audio playing on Android 2.2: MediaPlayer's hidden snoop(short[], int) call, reached by
 * reflection. Where it is absent the blocks stay silent.
 */
public class mediaPlayerSnoopThread extends Thread implements ISoundRecorder {
	private static final int SAMPLE_RATE = 44100;
	private Method m_Snoop = null;
	private WaveData m_WaveData = null;
	private short[] m_Samples = new short[1024];
	private volatile boolean m_bRunning = false;
	private volatile boolean m_bPaused = false;

	public void Init(Context context, MainActivity mainActivity, Application application)
	{
		try
		{
			m_Snoop = MediaPlayer.class.getMethod("snoop", short[].class, int.class);
		}
		catch (NoSuchMethodException e)
		{
			m_Snoop = null;
		}
		m_WaveData = new WaveData(m_Samples.length, SAMPLE_RATE, application);
	}

	public void run()
	{
		while (m_bRunning)
		{
			if (!m_bPaused)
			{
				if (m_Snoop != null)
				{
					try
					{
						m_Snoop.invoke(null, m_Samples, 0);
					}
					catch (Exception e)
					{
						m_Snoop = null;
					}
				}
				m_WaveData.SetWaveData(m_Samples);
			}
			try
			{
				Thread.sleep(1000 * m_Samples.length / SAMPLE_RATE);
			}
			catch (InterruptedException e)
			{
			}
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
		return SAMPLE_RATE;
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
