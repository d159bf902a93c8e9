package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The microphone: reads blocks of blockSize samples from an AudioRecord at sampleRate.
 */
public class micRecordingThread extends Thread implements ISoundRecorder {
	private AudioRecord m_Record = null;
	private WaveData m_WaveData = null;
	private short[] m_Samples;
	private int m_SampleRate;
	private volatile boolean m_bRunning = false;
	private volatile boolean m_bPaused = false;

	public micRecordingThread(int sampleRate, int blockSize)
	{
		m_SampleRate = sampleRate;
		m_Samples = new short[blockSize];
	}

	public void Init(Context context, MainActivity mainActivity, Application application)
	{
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(m_SampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), m_Samples.length * 4);
		m_Record = new AudioRecord(MediaRecorder.AudioSource.MIC, m_SampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		m_WaveData = new WaveData(m_Samples.length, m_SampleRate, application);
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
			else if (m_Record.read(m_Samples, 0, m_Samples.length) == m_Samples.length)
				m_WaveData.SetWaveData(m_Samples);
		}
	}

	public void Start()
	{
		m_Record.startRecording();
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
		if (m_Record != null)
		{
			m_Record.stop();
			m_Record.release();
			m_Record = null;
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
		return "The microphone hears nothing. Play some music near the device.";
	}
}
