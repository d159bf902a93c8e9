/*
 * Runs a native FFT through a handle: the constructor creates it for numSamples, spectrum fills
 * the float buffer from the short samples, and dispose frees it, with each native call holding the
 * lock on the application object.
 */
package nils.visualisator5000;

import android.app.Application;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class KissFFT
{
	private static Application m_SyncObject = null;
	
	static {		
              System.loadLibrary("visualisator5000native");
        }
	
	public KissFFT (int numSamples, Application application)
	{
		m_SyncObject = application;
		synchronized (m_SyncObject)
		{
			handle = create(numSamples);
		}
	}
	public void spectrum (ShortBuffer samples, FloatBuffer spectrum)
	{
		synchronized (m_SyncObject)
		{
			spectrum(handle, samples, spectrum);
		}
	}
	public void dispose ()
	{
		synchronized (m_SyncObject)
		{
			destroy(handle);
		}
	}
	
	private native long create (int samples);
	private native void spectrum (long handle, ShortBuffer samples, FloatBuffer spectrum);
	private native void destroy (long handle);
	private final long handle;
}
