// Stand-in, for Robolectric runs only, for Android's native EGL, com.google.android.gles_jni.EGLImpl (what
// EGLContext.getEGL() gives): a display with one OpenGL ES 2 config, and calls that succeed and do nothing.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private final EGLDisplay m_Display = new EGLDisplayImpl(1);
	private final EGLConfig m_Config = new EGLConfigImpl(1);

	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config)
	{
		if (configs != null && config_size > 0)
			configs[0] = m_Config;
		// Reports one matching config whatever attrib_list asks for, unlike real EGL, which
		// filters configs by the attributes.
		num_config[0] = 1;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config)
	{
		return eglChooseConfig(display, null, configs, config_size, num_config);
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
	{
		// Every attribute reads 0 here, where real EGL answers the config's actual value.
		value[0] = 0;
		return true;
	}

	public EGLDisplay eglGetDisplay(Object native_display) { return m_Display; }
	public boolean eglInitialize(EGLDisplay display, int[] major_minor)
	{
		if (major_minor != null)
		{
			major_minor[0] = 1;
			major_minor[1] = 4;
		}
		return true;
	}
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { return new EGLContextImpl(1); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { return new EGLSurfaceImpl(1); }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return new EGLSurfaceImpl(1); }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return new EGLSurfaceImpl(1); }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	/**
	 * Stays EGL_NO_CONTEXT even after eglMakeCurrent succeeds, unlike real EGL, which returns the
	 * context made current.
	 */
	public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	public String eglQueryString(EGLDisplay display, int name) { return "EGL stand-in"; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
	public boolean eglReleaseThread() { return true; }
	public int eglGetError() { return EGL_SUCCESS; }
}
