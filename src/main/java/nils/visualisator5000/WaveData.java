package nils.visualisator5000;

import android.app.Application;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * The newest block of samples from a recorder, with its volume, spectrum and beats. The recorder's
 * thread hands blocks in through SetWaveData; the renderer reads the rest.
 */
public class WaveData {
	// Latest block of 16-bit samples; the same array for the whole run
	public short[] m_WaveData;
	// Magnitudes of bins 0..n/2 of the first n samples (n a power of two), 1.0 for a full-scale sine
	public FloatBuffer m_FftData;
	
	private static final int BEAT_HOP = 512;
	private int m_SampleRate;
	private int m_FftSize;
	private KissFFT m_FFT;
	private ShortBuffer m_FftInput;
	private float m_Volume = 0.0f;
	
	private BTrack m_BTrack;
	private BeatDetector m_BeatDetector = new BeatDetector(43);
	private short[] m_HopSamples = new short[BEAT_HOP];
	private int m_HopFill = 0;
	private ShortBuffer m_Hop;
	
	volatile boolean m_bFakeOutput = false;
	private float m_FakePhase = 0.0f;
	
	public WaveData(int numSamples, int sampleRate, Application application)
	{
		m_WaveData = new short[numSamples];
		m_SampleRate = sampleRate;
		m_FftSize = Integer.highestOneBit(numSamples);
		m_FFT = new KissFFT(m_FftSize, application);
		m_FftInput = ByteBuffer.allocateDirect(m_FftSize * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		m_FftData = ByteBuffer.allocateDirect((m_FftSize / 2 + 1) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		m_BTrack = new BTrack(BEAT_HOP, application);
		m_Hop = ByteBuffer.allocateDirect(BEAT_HOP * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	}
	
	/**
	 * Called by the recorder's thread with each captured block, as long as m_WaveData. Volume and
	 * beats come from the captured sound; with fake output on, m_WaveData gets a moving wave
	 * pattern instead, so the volume of silence stays unchanged.
	 */
	void SetWaveData(short[] samples)
	{
		m_Volume = AudioHelper.CalcVolume(samples);
		
		// Both detectors see every hop; a beat from either latches in the BeatDetector until
		// GetBeatDetected reads it.
		for (int i = 0; i < samples.length; i++)
		{
			m_HopSamples[m_HopFill++] = samples[i];
			if (m_HopFill == BEAT_HOP)
			{
				m_HopFill = 0;
				m_Hop.rewind();
				m_Hop.put(m_HopSamples).rewind();
				if (m_BTrack.detect(m_Hop))
					m_BeatDetector.m_bBeatDetected = true;
				m_BeatDetector.AddEnergy(m_BeatDetector.CalcBlockEnergy(m_HopSamples));
			}
		}
		
		if (m_bFakeOutput)
		{
			for (int i = 0; i < m_WaveData.length; i++)
				m_WaveData[i] = (short)(12000.0 * Math.sin(m_FakePhase + i * 0.05f) * Math.sin(m_FakePhase * 0.3f + i * 0.007f));
			m_FakePhase += 0.2f;
		}
		else
			System.arraycopy(samples, 0, m_WaveData, 0, m_WaveData.length);
	}
	
	public void UpdateFFT()
	{
		m_FftInput.rewind();
		m_FftInput.put(m_WaveData, 0, m_FftSize);
		m_FFT.spectrum(m_FftInput, m_FftData);
		for (int i = 0; i < m_FftData.capacity(); i++)
			m_FftData.put(i, m_FftData.get(i) * 2.0f / m_FftSize);
	}
	
	public float GetVolume()
	{
		return m_Volume;
	}
	
	/**
	 * Average magnitude of the bins from lowFreq to highFreq (Hz), read from the last UpdateFFT.
	 */
	public float GetEnergyInSubBand(float lowFreq, float highFreq)
	{
		int last = m_FftData.capacity() - 1;
		int low = MathHelper.clamp(GetBinFromFreq(lowFreq, m_SampleRate), 0, last);
		int high = MathHelper.clamp(GetBinFromFreq(highFreq, m_SampleRate), low, last);
		float energy = 0.0f;
		for (int i = low; i <= high; i++)
			energy += m_FftData.get(i);
		return energy / (high - low + 1);
	}
	
	/**
	 * True once for any number of beats since the last call.
	 */
	public boolean GetBeatDetected()
	{
		return m_BeatDetector.GetAndReset_IsBeatDetected();
	}
	
	public int GetSampleRate()
	{
		return m_SampleRate;
	}
	
	public int GetBinFromFreq(float freq, int sampleRate)
	{
		return Math.round(freq * m_FftSize / sampleRate);
	}
	
	public float GetFreqFromFFTbin(int bin, int sampleRate)
	{
		return (float)bin * sampleRate / m_FftSize;
	}
	
	// C2 is 65.41 Hz; A4 (440 Hz) is 33 half steps above it
	public float GetHalfStepsFromC2(float freq)
	{
		return (float)(12.0 * Math.log(freq / 65.406391) / Math.log(2.0));
	}
}
