/*
 * Records mono 16-bit PCM from the microphone. Init must come before Start, because it creates the
 * AudioRecord and the WaveData. Start begins recording before the capture thread runs. Stop ends
 * the thread, and Release then stops and frees the recorder.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The microphone: reads blocks of blockSize samples from an AudioRecord at sampleRate.
 */
public class micRecordingThread extends SoundRecorderThread {
	private AudioRecord m_Record = null;

	public micRecordingThread(int sampleRate, int blockSize)
	{
		m_SampleRate = sampleRate;
		m_Samples = new short[blockSize];
	}

	public void Init(Context context, MainActivity mainActivity, Application application)
	{
		// m_Samples.length * 4 bytes holds two blocks of 2-byte samples, e.g. 8192 bytes for 2048
		// samples; the device's minimum wins if it is larger.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(m_SampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), m_Samples.length * 4);
		m_Record = new AudioRecord(MediaRecorder.AudioSource.MIC, m_SampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		m_WaveData = new WaveData(m_Samples.length, m_SampleRate, application);
	}

	protected boolean Capture()
	{
		// A short read or a negative error code counts as no block, so a partly filled array is
		// never handed on.
		return m_Record.read(m_Samples, 0, m_Samples.length) == m_Samples.length;
	}

	public void Start()
	{
		m_Record.startRecording();
		super.Start();
	}

	protected void Release()
	{
		if (m_Record != null)
		{
			m_Record.stop();
			m_Record.release();
			// Nulling the field makes a second Release do nothing.
			m_Record = null;
		}
	}

	public String GetSilenceDetectedString()
	{
		return "The microphone hears nothing. Play some music near the device.";
	}
}
