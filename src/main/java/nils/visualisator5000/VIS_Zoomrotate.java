/*
 * Draws a zoom-rotate feedback effect. Each frame the previous image is warped with map 0 into
 * m_OscOnlyBuffer and faded back into m_PrevFrameBuffer, and a line trace is drawn there. That
 * image is zoomed and rotated by volume-driven amounts into m_OscOnlyBuffer, a brighter trace is
 * drawn on top, and the result is blurred into the target. The target is then copied into
 * m_PrevFrameBuffer for the next frame. The two pooled buffers ping-pong, so no pass reads and
 * writes the same buffer. Touch input is ignored.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public class VIS_Zoomrotate implements IVisualiser {

	private ISoundRecorder m_AudioSource = null;
	Context m_Context;

	protected BitmapHelperOGL m_BitmapHelperOGL = null;

	private float m_Angle = 0f;
	private float m_Zoom = 1f;

	private float m_fRotationPointX = 0f;
	private float m_fRotationPointY = 0f;

	@Override
	public void onTouch(MotionEvent event, int viewportWidth, int viewPortHeight) {
	}

	private FrameBuffer m_PrevFrameBuffer;

	private FrameBuffer m_OscOnlyBuffer;

	private int m_Width;

	private int m_Height;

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
		m_OscOnlyBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_PrevFrameBuffer = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_BitmapHelperOGL.FillBuffer(m_OscOnlyBuffer, 0f, 0f, 0f);
		m_BitmapHelperOGL.FillBuffer(m_PrevFrameBuffer, 0f, 0f, 0f);
	}

	@Override
	public void FreeDataOGL() {
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_OscOnlyBuffer);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrameBuffer);
	}

	private float[] m_Color = new float[3];

	@Override
	public void DrawFrameOGL(FrameBuffer targetFrameBuffer, double secondsPassedSinceLastFrame) {

		GLES20.glViewport(0, 0, targetFrameBuffer.GetWidth(), targetFrameBuffer.GetHeight());

		m_BitmapHelperOGL.Warp(m_PrevFrameBuffer, m_OscOnlyBuffer, 0);
		// This fade factor is stronger than a 0.94 one, so trails die out quickly.
		m_BitmapHelperOGL.DarkenByFactor(m_OscOnlyBuffer, m_PrevFrameBuffer, 0.7843137255f);

		m_Color[0] = 1f;
		m_Color[1] = 100f / 255f;
		m_Color[2] = 100f / 255f;
		// The point size follows the larger buffer side: 1080 gives 2*1080/120 = 18, clamped to 5,
		// and 240 gives 4, so only buffers under 300 pixels draw thinner lines.
		float pointSize = MathHelper.clamp((2.0f * Math.max(targetFrameBuffer.GetWidth(), targetFrameBuffer.GetHeight())) / 120.f, 1f, 5f);
		// This darker trace is drawn before ZoomRotate, so it is turned and scaled with the trail.
		m_BitmapHelperOGL.DrawLineOsc(m_PrevFrameBuffer, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, 0f,
				pointSize);

		// The angle grows by 0.348 times the volume each frame, with no frame time involved, so
		// the spin speed depends on frame rate.
		float VolumeAngleSpeedMultiplier = 0.174f;

		// Rotation speed varies depending on volume
		m_Angle += VolumeAngleSpeedMultiplier * m_AudioSource.GetWaveData(false).GetVolume() * 2.0f;
		// Zoom is recomputed every frame rather than accumulated; silence gives 0.7 and volume 0.1
		// gives 1.1.
		m_Zoom = 0.7f + m_AudioSource.GetWaveData(false).GetVolume() * 4.0f;

		// The rotation centre is reset to the origin each frame. The overflow check below
		// subtracts only one turn, which is enough while the step per frame stays under a full
		// turn.
		m_fRotationPointX = 0f;
		m_fRotationPointY = 0f;

		// Rotation overflow
		if (m_Angle > 2 * (float) Math.PI)
			m_Angle -= 2 * (float) Math.PI;

		// The rotated copy lands in m_OscOnlyBuffer, and the brighter second trace drawn after it
		// stays upright and unscaled.
		m_BitmapHelperOGL.ZoomRotate(m_PrevFrameBuffer, m_OscOnlyBuffer, m_Angle, m_Zoom, m_fRotationPointX,
				m_fRotationPointY);

		m_Color[0] = 1f;
		m_Color[1] = 200f / 255f;
		m_Color[2] = 200f / 255f;

		m_BitmapHelperOGL.DrawLineOsc(m_OscOnlyBuffer, m_AudioSource.GetWaveData(false).m_WaveData, m_Color, 0f,
				pointSize);
		m_BitmapHelperOGL.BoxBlurTwoByTwo(m_OscOnlyBuffer, targetFrameBuffer);
		// Saves the blurred output as the source for the next frame's warp.
		m_BitmapHelperOGL.CopyBuffer(targetFrameBuffer, m_PrevFrameBuffer);
	}

	@Override
	public void CloseOGL() {

	}

	@Override
	public boolean canHandleDoubleScreenSize() {
		return false;
	}

}
