/*
 * Draws a feedback effect. Each frame the previous image is warped with one of four warp maps,
 * faded, blurred into the target, and overlaid with an oscilloscope of the current wave data. The
 * result is copied back into m_PrevFrame, so every frame feeds the next. InitOGL must run before
 * AllocateDataOGL, which reads the stored size and helper, and FreeDataOGL hands both pooled
 * buffers back. Touch input keeps a normalized lightning target that DrawLightning uses to draw
 * jagged lines from the four corners onto a Bitmap.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.util.Random;

import nils.engine5000.FrameBuffer;

public class VIS_WarpOsc1 implements IVisualiser {

	private ISoundRecorder m_AudioSource = null;
	private int m_Width;
	private int m_Height;
	private int m_WarpMap = 0;
	private Context m_Context;
	/**
	 * RGB triples in 0..255, filled in InitOGL; the trace color is blended between the low and
	 * high volume colors.
	 */
	private int[] m_HiVolumeColor = null;
	private int[] m_LoVolumeColor = null;

	private int[] m_BarColor = null;
	private boolean m_bDrawLightning = false;
	private float m_LightningX = 0.0f;
	private float m_LightningY = 0.0f;
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	private FrameBuffer m_PrevFrame = null;
	private FrameBuffer m_CurrentFrame = null;

	@Override
	public void onTouch(MotionEvent event, int viewportWidth, int viewPortHeight) {
		// Any touch action sets the flag, and only ACTION_UP clears it, so other codes such as
		// ACTION_CANCEL leave it set.
		m_bDrawLightning = true;

		int action = event.getAction();
		// Masking removes the pointer index bits, so the comparisons below see only the action
		// code.
		int actionCode = action & MotionEvent.ACTION_MASK;

		// Each pointer overwrites the same pair, so the last pointer wins; dividing by the
		// viewport gives a fraction, e.g. x 540 in a 1080 wide view becomes 0.5.
		for (int i = 0; i < event.getPointerCount(); i++) {

			if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_MOVE) {
				m_LightningX = event.getX(i) / viewportWidth;
				m_LightningY = event.getY(i) / viewPortHeight;
			} else if (actionCode == MotionEvent.ACTION_UP) {
				// On release the loop stops at once; the stored coordinates keep their last
				// values.
				m_bDrawLightning = false;
				break;
			}
		}
	}

	private Canvas m_ScratchCanvas = new Canvas();
	private Paint m_ScratchPaint = new Paint();

	private Random m_random = new Random();
	/**
	 * Holds the five interior points of the six-segment bolt; the arrays are reused by every call.
	 */
	private float[] m_lightningSegmentX = new float[5];
	private float[] m_lightningSegmentY = new float[5];

	/**
	 * Binds the scratch canvas to the given bitmap and scales the stored fractions back to pixels,
	 * then draws four bolts from the corners, using width-1 and height-1 as the last pixel
	 * indices.
	 */
	private void DrawLightning(Bitmap bitmap) {
		// Draw lightning
		m_ScratchCanvas.setBitmap(bitmap);
		m_ScratchPaint.setARGB(255, 200, 200, 255);
		m_ScratchPaint.setAntiAlias(true);
		DrawOneLightning(0, 0, m_LightningX * bitmap.getWidth(), m_LightningY * bitmap.getHeight());
		DrawOneLightning(bitmap.getWidth() - 1, 0, m_LightningX * bitmap.getWidth(), m_LightningY * bitmap.getHeight());
		DrawOneLightning(bitmap.getWidth() - 1, bitmap.getHeight() - 1, m_LightningX * bitmap.getWidth(), m_LightningY
				* bitmap.getHeight());
		DrawOneLightning(0, bitmap.getHeight() - 1, m_LightningX * bitmap.getWidth(), m_LightningY * bitmap.getHeight());
	}

	private void DrawOneLightning(float x1, float y1, float x2, float y2) {

		// Splitting into sixths gives five evenly spaced interior points; from x 0 to 600 they sit
		// at 100..500 before jitter. nextInt(10)-5 moves each one by -5..+4 pixels, while the end
		// points stay exact so the bolt meets the corner and the touch point.
		float xIncrement = (x2 - x1) / 6f;
		float yIncrement = (y2 - y1) / 6f;

		float tempX = x1;
		float tempY = y1;

		for (int i = 0; i < 5; i++) {
			tempX += xIncrement;
			tempY += yIncrement;
			m_lightningSegmentX[i] = tempX + m_random.nextInt(10) - 5;
			m_lightningSegmentY[i] = tempY + m_random.nextInt(10) - 5;
		}

		m_ScratchCanvas.drawLine(x1, y1, m_lightningSegmentX[0], m_lightningSegmentY[0], m_ScratchPaint);
		m_ScratchCanvas.drawLine(m_lightningSegmentX[0], m_lightningSegmentY[0], m_lightningSegmentX[1],
				m_lightningSegmentY[1], m_ScratchPaint);
		m_ScratchCanvas.drawLine(m_lightningSegmentX[1], m_lightningSegmentY[1], m_lightningSegmentX[2],
				m_lightningSegmentY[2], m_ScratchPaint);
		m_ScratchCanvas.drawLine(m_lightningSegmentX[2], m_lightningSegmentY[2], m_lightningSegmentX[3],
				m_lightningSegmentY[3], m_ScratchPaint);
		m_ScratchCanvas.drawLine(m_lightningSegmentX[3], m_lightningSegmentY[3], m_lightningSegmentX[4],
				m_lightningSegmentY[4], m_ScratchPaint);
		m_ScratchCanvas.drawLine(m_lightningSegmentX[4], m_lightningSegmentY[4], x2, y2, m_ScratchPaint);
	}

	/**
	 * Only stores references, the size and the colors; no GL objects are made until
	 * AllocateDataOGL.
	 */
	@Override
	public void InitOGL(int width, int height, ISoundRecorder audioSource, Context context,
			BitmapHelperOGL bitmapHelper, MainActivity mainactivity) {

		m_BitmapHelperOGL = bitmapHelper;
		m_AudioSource = audioSource;
		m_Width = width;
		m_Height = height;
		m_Context = context;
		m_HiVolumeColor = new int[3];
		m_LoVolumeColor = new int[3];
		m_BarColor = new int[3];
		m_LoVolumeColor[0] = 0;
		m_LoVolumeColor[1] = 0;
		m_LoVolumeColor[2] = 255;
		m_HiVolumeColor[0] = 179;
		m_HiVolumeColor[1] = 152;
		m_HiVolumeColor[2] = 255;
		m_BarColor[0] = 0;
		m_BarColor[1] = 0;
		m_BarColor[2] = 128;
	}

	@Override
	public void AllocateDataOGL(Application appCtx) {
		// Both buffers are cleared to black, so the first warp starts from an empty image.
		m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_CurrentFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
		m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 0f, 0f, 0f);
		m_BitmapHelperOGL.FillBuffer(m_CurrentFrame, 0f, 0f, 0f);
	}

	@Override
	public void FreeDataOGL() {
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
		m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_CurrentFrame);
	}

	private float[] m_Color = new float[3];
	private float[] m_Color2 = new float[3];

	@Override
	public void DrawFrameOGL(FrameBuffer targetFrameBuffer, double secondsPassedSinceLastFrame) {
		GLES20.glViewport(0, 0, targetFrameBuffer.GetWidth(), targetFrameBuffer.GetHeight());

		float volume = m_AudioSource.GetWaveData(false).GetVolume();
		// Doubling the volume before clamping reaches full high color at volume 0.5; volume 0.25
		// gives a blend factor of 0.5, and 0.7 gives 1.4, which is clamped to 1.
		float fLerp = MathHelper.clamp(2f * volume, 0, 1);

		int red = (int) MathHelper.lerp(m_LoVolumeColor[0], m_HiVolumeColor[0], fLerp);
		int green = (int) MathHelper.lerp(m_LoVolumeColor[1], m_HiVolumeColor[1], fLerp);
		int blue = (int) MathHelper.lerp(m_LoVolumeColor[2], m_HiVolumeColor[2], fLerp);

		// GL colors take 0..1 floats, so each channel is divided by 255.
		m_Color[0] = red / 255f;
		m_Color[1] = green / 255f;
		m_Color[2] = blue / 255f;

		m_Color2[0] = m_BarColor[0] / 255f;
		m_Color2[1] = m_BarColor[1] / 255f;
		m_Color2[2] = m_BarColor[2] / 255f;

		// Choose warp map
		if (m_AudioSource.GetWaveData(false).GetBeatDetected()) {
			// Each detected beat moves on to the next map, wrapping from 3 back to 0.
			m_WarpMap = (m_WarpMap + 1) % 4;
		}

		// Warp m_PrevFrame onto m_CurrentFrame
		m_BitmapHelperOGL.Warp(m_PrevFrame, m_CurrentFrame, m_WarpMap);

		// Darken all pixels some, so it fades
		m_BitmapHelperOGL.DarkenByFactor(m_CurrentFrame, m_PrevFrame, 0.9411764706f);

		// Blur it a bit too
		m_BitmapHelperOGL.BoxBlurTwoByTwo(m_PrevFrame, targetFrameBuffer);

		// The trace is drawn after the blur and directly into the target, so it stays sharp above
		// the faded trail.
		targetFrameBuffer.StartRenderingToMe();
		// Draw oscillograph onto the target buffer
		float pointSize = 1f;
		m_BitmapHelperOGL.DrawSimpleOscilloscope(targetFrameBuffer, m_Color, m_Color2,
				m_AudioSource.GetWaveData(false).m_WaveData, pointSize);
		targetFrameBuffer.StopRenderingToMe();

		// Copying back makes this finished image, new trace included, the source of the next
		// frame's warp.
		m_BitmapHelperOGL.CopyBuffer(targetFrameBuffer, m_PrevFrame);

	}

	/**
	 * Drops the color arrays; DrawFrameOGL reads them, so InitOGL has to run again before drawing.
	 */
	@Override
	public void CloseOGL() {
		m_HiVolumeColor = null;
		m_LoVolumeColor = null;
		m_BarColor = null;
	}

	@Override
	public boolean canHandleDoubleScreenSize() {
		return false;
	}

}
