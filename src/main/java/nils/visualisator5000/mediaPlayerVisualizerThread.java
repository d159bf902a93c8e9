package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.media.audiofx.Visualizer;

/**
 * Any audio playing on the device: polls a Visualizer on the output mix (session 0) once per
 * block.
 */
public class mediaPlayerVisualizerThread extends SoundRecorderThread {
	protected Visualizer m_Visualizer = null;
	private Application m_Application = null;
	private byte[] m_Bytes = new byte[1024];

	public void Init(Context context, MainActivity mainActivity, Application application)
	{
		m_Samples = new short[m_Bytes.length];
		m_Visualizer = new Visualizer(0);
		m_Visualizer.setCaptureSize(m_Bytes.length);
		m_Application = application;
	}

	protected boolean Capture()
	{
		// A block lasts 21-23 ms at 48 or 44.1 kHz; polling a little faster skips no sound.
		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
		}
		if (m_Visualizer.getWaveForm(m_Bytes) != Visualizer.SUCCESS)
			return false;
		// 8-bit unsigned to 16-bit signed
		for (int i = 0; i < m_Bytes.length; i++)
			m_Samples[i] = (short)(((m_Bytes[i] & 0xff) - 128) << 8);
		return true;
	}

	public void Start()
	{
		// Reported in milliHertz
		m_SampleRate = m_Visualizer.getSamplingRate() / 1000;
		m_WaveData = new WaveData(m_Samples.length, m_SampleRate, m_Application);
		m_Visualizer.setEnabled(true);
		super.Start();
	}

	protected void Release()
	{
		if (m_Visualizer != null)
		{
			m_Visualizer.release();
			m_Visualizer = null;
		}
	}

	public String GetSilenceDetectedString()
	{
		return "Nothing is playing. Start some music and the visualisation follows it.";
	}
}
