/*
 * Draws two layers. A scrolling amplitude history is kept in two white-filled buffers: each frame
 * the old image slides left by one and a new column is drawn at the right edge from the min/max
 * and mean sample values, then copied to the target. Over it, the FFT is folded into 20 bars drawn
 * as quads around a ring. The ring spins at a speed that jumps with volume and decays slowly, and
 * each bar has a peak hold that falls off over time. Because horizontal coordinates are divided by
 * the target's aspect ratio, the ring stays round on non-square targets.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_circular2DFFT implements IVisualiser {

	private ISoundRecorder m_AudioSource = null;
	private int m_Width;
	private int m_Height;
	/**
	 * Accumulated rotation in radians; it is never wrapped.
	 */
	private float m_Angle = 0.0f;

	protected float m_AngleSpeed = 0f;

	/**
	 * Units per second; multiplied by the frame time when the spin slows down.
	 */
	protected float m_AngleSpeedDecreasePerSecond = 0.1f;

	protected BitmapHelperOGL m_BitmapHelperOGL = null;

	private Context m_Context;

	/**
	 * Ring radii in the same units as the quad vertices: bars start at innerRadius and reach out
	 * to innerRadius plus outerMaxRadius times the peak height.
	 */
	protected float innerRadius = 0.3f;
	protected float outerMaxRadius = 0.8f;

	private float[] m_Color = { 164f / 255f, 198f / 255f, 224f / 255f };
	private float[] m_AmplitudeColor = { 230f / 255f, 239f / 255f, 245f / 255f };
	private float[] m_AmplitudeColorDark = { 206f / 255f, 223f / 255f, 236f / 255f };
	
	protected float m_BarDecreasePerSecond = 0.3f;
	protected float m_MinBarHeight = 0.1f;
	protected float m_VolumeAngleSpeedMultiplier = 0.3f;

	protected float circleInnerRadius = 0.18f;
	protected float circleOuterRadius = 0.25f;

	@Override
	public void onTouch(MotionEvent event, int viewportWidth, int viewPortHeight) {
	}

	private FrameBuffer m_PrevFrame = null;
	private FrameBuffer m_CurrentFrame = null;

	@Override
	public void InitOGL(int width, int height, ISoundRecorder audioSource, Context context,
			BitmapHelperOGL bitmapHelper, MainActivity mainactivity) {
		m_BitmapHelperOGL = bitmapHelper;
		m_Context = context;
		m_AudioSource = audioSource;
		m_Width = width;
		m_Height = height;
	}

	@Override
	public void AllocateDataOGL(Application appCtx) {
		// Both buffers start white, so the history scrolls in over a white background.
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, false, false);
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, false, false);
		m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 1f, 1f, 1f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 1f, 1f, 1f);
	}

	@Override
	public void FreeDataOGL() {
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}

	private float[] m_SmallFFT = new float[20];
	private float[] m_SmallFFTmaxima = new float[20];
	private int[] m_SmallFFTmaximaFrameCounter = new int[20];
	/**
	 * Peak-hold height per bar in 0.1..1; it rises at once and falls at m_BarDecreasePerSecond.
	 */
	private float[] m_SmallFFTmaximaBars = new float[20];
	private float[] m_Color2 = { 1f, 1f, 1f };

	@Override
	public void DrawFrameOGL(FrameBuffer targetFrameBuffer, double secondsPassedSinceLastFrame) {

		// The history buffers have the stored size, which can differ from the target, so the
		// viewport is set to them here and reset to the target size further down.
		GLES20.glViewport(0, 0, m_Width, m_Height);
		float xAspect = (float) targetFrameBuffer.GetWidth() / (float)targetFrameBuffer.GetHeight();

		// Shifts the history left by one into m_CurrentFrame, leaving room for this frame's column
		// at the right edge.
		m_BitmapHelperOGL.SlideLeft(m_PrevFrame, m_CurrentFrame, 1);
		DrawBackgroundLineOGL(m_CurrentFrame);
		DrawAmplitudeOGL(m_CurrentFrame);
		m_BitmapHelperOGL.CopyBuffer(m_CurrentFrame,m_PrevFrame);
		// Stores the new history and puts it under the bars in the target.
		m_BitmapHelperOGL.CopyBuffer(m_CurrentFrame,targetFrameBuffer);
		 

		GLES20.glViewport(0, 0, targetFrameBuffer.GetWidth(), targetFrameBuffer.GetHeight());
		
		// Get FFT
		m_AudioSource.GetWaveData(false).UpdateFFT();
		int i;

		// Without FFT data the frame shows only the history and the rotation does not advance.
		if (m_AudioSource.GetWaveData(false).m_FftData != null) {
			float newAngleSpeed = m_AudioSource.GetWaveData(false).GetVolume() * m_VolumeAngleSpeedMultiplier;
			// The spin speed jumps straight up to a louder value but otherwise falls 0.1 per
			// second, clamped so it never goes below 0; e.g. 0.09 after 0.5 s becomes 0.04. The
			// angle then advances by speed times elapsed time divided by 0.04, so at 0.04 s per
			// frame it gains exactly the speed each frame.
			if (newAngleSpeed > m_AngleSpeed) {
				// jump up immediately
				m_AngleSpeed = newAngleSpeed;
			} else {
				// decrease slowly
				m_AngleSpeed = MathHelper.clamp(m_AngleSpeed
						- (m_AngleSpeedDecreasePerSecond * (float) secondsPassedSinceLastFrame), 0, m_AngleSpeed);
			}

			// Rotation speed varies depending on volume
			m_Angle = (float) (m_Angle
					+ (m_AngleSpeed * secondsPassedSinceLastFrame / 0.04f));

			// Convert fft data to m_SmallFFT size
			float IncreasePerIndex = (float) m_SmallFFT.length / m_AudioSource.GetWaveData(false).m_FftData.capacity();
			// Bars are zeroed before summing, and each FFT bin is weighted by 20/capacity, so a
			// bar holds a scaled sum of its bins.
			for (i = 0; i < m_SmallFFT.length; i++) {
				m_SmallFFT[i] = 0f;
			}

			// The square root widens the low bins: with 512 bins, bin 128 is at position 0.25,
			// becomes 0.5 and lands in bar 10. Since i < capacity, the index stays at most 19.
			for (i = 0; i < m_AudioSource.GetWaveData(false).m_FftData.capacity(); i++) {
				float fftPosition = ((float) i / (float) m_AudioSource.GetWaveData(false).m_FftData.capacity());
				fftPosition = (float) Math.pow(fftPosition, 0.5);
				int sfftIndex = (int) (fftPosition * m_SmallFFT.length);
				m_SmallFFT[sfftIndex] += m_AudioSource.GetWaveData(false).m_FftData.get(i)
						* IncreasePerIndex;
			}

			// Draw bars
			targetFrameBuffer.StartRenderingToMe();

			int numLines = m_SmallFFT.length;

			for (i = 0; i < numLines; i++) {
				// Get the bar's height
				float y = m_SmallFFT[i] * 12f;
				// The sum is scaled by 12, square-rooted and clamped to 0.1..1; e.g. 0.03 becomes
				// 0.36 and then 0.6, so quiet bars still show the minimum height.
				y = (float) Math.pow(Math.abs(y), 0.5);
				y = MathHelper.clamp(y, m_MinBarHeight, 1f);

				// The peak hold falls with time but is clamped so it never drops below the current
				// height.
				if (y > m_SmallFFTmaximaBars[i]) {
					// Reset maxbar
					m_SmallFFTmaximaBars[i] = y;
				} else {
					// Decreasing maxbar
					m_SmallFFTmaximaBars[i] -= (m_BarDecreasePerSecond * (float) secondsPassedSinceLastFrame);
					m_SmallFFTmaximaBars[i] = MathHelper.clamp(m_SmallFFTmaximaBars[i], y, 1f);
				}

				// Draw bar at position i, positioned around circle
				float angleStart = m_Angle + ((((float) i * (2 * (float) Math.PI)) / (float) (numLines)));
				float angleEnd = angleStart
						+ ((2 * (float) Math.PI)/ (float) numLines) * 0.9f;

				// E.g. a peak of 0.1 reaches 0.38 and a peak of 1 reaches 1.1.
				float radius = innerRadius + outerMaxRadius * m_SmallFFTmaximaBars[i];
				
				// The corners go inner-start, outer-start, outer-end, inner-end to make a
				// four-sided wedge.
				float v1X = (float) Math.sin(angleStart) * innerRadius;
				float v1Y = (float) Math.cos(angleStart) * innerRadius;
				float v1Z = 0f;
				
				float v2X = (float) Math.sin(angleStart) * radius;
				float v2Y = (float) Math.cos(angleStart) * radius;
				float v2Z = 0f;
			 
				float v3X = (float) Math.sin(angleEnd) * radius;
				float v3Y = (float) Math.cos(angleEnd) * radius;
				float v3Z = 0f;

				float v4X = (float) Math.sin(angleEnd) * innerRadius;
				float v4Y = (float) Math.cos(angleEnd) * innerRadius;
				float v4Z = 0f;
				
				// Dividing x by xAspect squeezes the ring horizontally, e.g. by 1.78 on a 16:9
				// target, so it appears round.
				m_BitmapHelperOGL.RenderFreeFormGouraudQuad(v1X / xAspect, v1Y, v1Z, v2X / xAspect, v2Y, v2Z, v3X / xAspect, v3Y, v3Z, v4X / xAspect, v4Y, v4Z, m_Color, m_Color, m_Color, m_Color);

				// Inner ring segment spans the full slice without a gap
				angleEnd = angleStart
						+ ((2 * (float) Math.PI)/ (float) numLines);
				
				// A fixed ring from 0.18 to 0.25, drawn in the bar color and turning with the
				// bars; it does not depend on the FFT.
				v1X = (float) Math.sin(angleStart) * circleInnerRadius;
				v1Y = (float) Math.cos(angleStart) * circleInnerRadius;
				v1Z = 0f;
				
				v2X = (float) Math.sin(angleStart) * circleOuterRadius;
				v2Y = (float) Math.cos(angleStart) * circleOuterRadius;
				v2Z = 0f;
				
				v3X = (float) Math.sin(angleEnd) * circleOuterRadius;
				v3Y = (float) Math.cos(angleEnd) * circleOuterRadius;
				v3Z = 0f;
				
				v4X = (float) Math.sin(angleEnd) * circleInnerRadius;
				v4Y = (float) Math.cos(angleEnd) * circleInnerRadius;
				v4Z = 0f;
				
				m_BitmapHelperOGL.RenderFreeFormGouraudQuad(v1X/xAspect, v1Y, v1Z, v2X/xAspect, v2Y, v2Z, v3X/xAspect, v3Y, v3Z, v4X/xAspect, v4Y, v4Z, m_Color, m_Color, m_Color, m_Color);
			}
			targetFrameBuffer.StopRenderingToMe();
		}
	}

	@Override
	public void CloseOGL() {
	}

	/**
	 * Draws a white vertical line at the right edge, over the freshly slid-in column, before the
	 * amplitude lines are drawn on it.
	 */
	private void DrawBackgroundLineOGL(FrameBuffer frameBuffer) {
		 
		GLES20.glViewport(0, 0, frameBuffer.GetWidth(), frameBuffer.GetHeight());
		frameBuffer.StartRenderingToMe();

		m_BitmapHelperOGL.DrawLine(0.999f, -1f, 0.999f, 1f, m_Color2, 1f);
		
		frameBuffer.StopRenderingToMe();
	}

	private void DrawAmplitudeOGL(FrameBuffer frameBuffer) {

		GLES20.glViewport(0, 0, frameBuffer.GetWidth(), frameBuffer.GetHeight());
		frameBuffer.StartRenderingToMe();

		
		int i;
		// The minimum starts at the largest short value and the maximum at -32767, so the first
		// sample replaces both.
		short minAmplitude = 32767;
		short maxAmplitude = -32767;
		int totalAmplitudePositive = 0;
		int numPositiveSamples = 0;
		int totalAmplitudeNegative = 0;
		int numNegativeSamples = 0;

		for (i = 0; i < m_AudioSource.GetWaveData(false).m_WaveData.length; i++) {
			short sample = m_AudioSource.GetWaveData(false).m_WaveData[i];

			if (sample < minAmplitude) {
				minAmplitude = sample;
			}

			if (sample > maxAmplitude) {
				maxAmplitude = sample;
			}

			// Zero samples count as positive, so the two counts together always equal the number
			// of samples.
			if (sample < 0) {
				// accumulate for total average
				totalAmplitudeNegative += sample;
				numNegativeSamples++;
			} else {
				totalAmplitudePositive += sample;
				numPositiveSamples++;
			}
		}

		float x =0.999f;
		// Dividing by 32767 maps samples to about -1..1, and halving keeps the line within ±0.5;
		// e.g. a minimum of -16384 draws at about -0.25.
		float fMinAmplitude = ((float) minAmplitude) / 32767.0f;
		float fMaxAmplitude = ((float) maxAmplitude) / 32767.0f;
		m_BitmapHelperOGL.DrawLine(x,
				fMinAmplitude / 2.0f,
				x,
				fMaxAmplitude / 2.0f,
				m_AmplitudeColor, 1f);

		// Total average

		if (numNegativeSamples == 0) {
			// Guards the division when a side has no samples; its total is then 0, so its mean is
			// 0.
			numNegativeSamples = 1;
		}

		if (numPositiveSamples == 0) {
			numPositiveSamples = 1;
		}

		// Integer division truncates toward zero, so the mean lines snap to whole sample values
		// before scaling.
		totalAmplitudeNegative /= numNegativeSamples;
		totalAmplitudePositive /= numPositiveSamples;

		fMinAmplitude = ((float) totalAmplitudeNegative) / 32767.0f;
		fMaxAmplitude = ((float) totalAmplitudePositive) / 32767.0f;

		m_BitmapHelperOGL.DrawLine(x,
				fMinAmplitude / 2.0f,
				x,
				fMaxAmplitude / 2.0f,
				m_AmplitudeColorDark,
				1f);
		
		frameBuffer.StopRenderingToMe();
	}

	/**
	 * The third visualiser here that answers this query, and the only one of the three that
	 * answers true.
	 */
	@Override
	public boolean canHandleDoubleScreenSize() {
		return true;
	}

}
