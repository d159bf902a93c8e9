/*
 * Audio source used by the visualisers: lifecycle calls, the sample rate, and wave data with an
 * optional FFT.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;

public interface ISoundRecorder {
	int GetSampleRate();
	void ActivateFakeOutput(boolean onlyRenderFakeWavePattern);
	WaveData GetWaveData(boolean doFFT);
	void Start();
	void Stop();
	void Pause();
	void Resume();
	void Init(Context context, MainActivity mainActivity, Application application);
	String GetSilenceDetectedString();
}
