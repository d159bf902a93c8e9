// Stand-in, for Robolectric runs only, for Android's com.google.android.gles_jni.EGLContextImpl, whose GLImpl
// needs native code (EGL10's own constants make one). It holds no GL: nothing draws through it here.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx)
	{
		mEGLContext = ctx;
	}

	@Override
	public GL getGL()
	{
		return null;
	}
}
