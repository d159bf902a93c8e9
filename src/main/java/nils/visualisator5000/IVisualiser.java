/*
 * Contract for one visualiser: OpenGL setup with size, audio source and helpers, data allocation,
 * drawing each frame into a FrameBuffer, release, and touch input.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import nils.engine5000.FrameBuffer;

public interface IVisualiser {
	void InitOGL(int width, int height, ISoundRecorder audioSource, Context context, BitmapHelperOGL bitmapHelper, MainActivity mainActivity);
	void AllocateDataOGL(Application application);
	void DrawFrameOGL(FrameBuffer targetBuffer, double elapsed);
	void CloseOGL();
	void FreeDataOGL();
	void onTouch(MotionEvent event, int viewWidth, int viewHeight);
    boolean canHandleDoubleScreenSize();
}
