/*
 * Captures whatever the device is playing by calling MediaPlayer's snoop, looked up by reflection
 * in Init, into 1024-sample blocks at 44.1 kHz. Capture sleeps for about one block's length and
 * then fills the block.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

import java.lang.reflect.Method;

/**
 * Any audio playing on Android 2.2: MediaPlayer's hidden snoop(short[], int) call, reached by
 * reflection. Where it is absent the blocks stay silent.
 */
public class mediaPlayerSnoopThread extends SoundRecorderThread {
	private Method m_Snoop = null;

	public void Init(Context context, MainActivity mainActivity, Application application)
	{
		m_SampleRate = 44100;
		m_Samples = new short[1024];
		try
		{
			m_Snoop = MediaPlayer.class.getMethod("snoop", short[].class, int.class);
		}
		catch (NoSuchMethodException e)
		{
			m_Snoop = null;
		}
		m_WaveData = new WaveData(m_Samples.length, m_SampleRate, application);
	}

	protected boolean Capture()
	{
		try
		{
			// 1000 * 1024 / 44100 is 23 ms in integer division, about one block's duration.
			Thread.sleep(1000 * m_Samples.length / m_SampleRate);
		}
		catch (InterruptedException e)
		{
		}
		if (m_Snoop != null)
		{
			try
			{
				// A null receiver works only for a static method, and any exception here turns
				// snooping off for the rest of the run.
				m_Snoop.invoke(null, m_Samples, 0);
			}
			catch (Exception e)
			{
				m_Snoop = null;
			}
		}
		// Always true, so the base loop hands the block on even without snoop; the array then
		// keeps its earlier contents.
		return true;
	}

	public String GetSilenceDetectedString()
	{
		return "Nothing is playing. Start some music and the visualisation follows it.";
	}
}
