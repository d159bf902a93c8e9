/*
 * Runs a native beat tracker through a handle: the constructor creates it for a block size, detect
 * passes each sample buffer to it, and dispose frees it, with every native call holding the lock
 * on the application object.
 */
package nils.visualisator5000;

import android.app.Application;

import java.nio.ShortBuffer;

public class BTrack {
	private int m_num_samples=0;
	
	static {		
              System.loadLibrary("visualisator5000native");
        }
	private static Application m_SyncObject = null;
	
	public BTrack(int numSamples, Application application) {
		m_SyncObject = application;
		m_num_samples = numSamples;
		synchronized (m_SyncObject)
		{
			handle = create(numSamples);
		}
	}
	public boolean detect(ShortBuffer samples) {
		synchronized (m_SyncObject)
		{
			// The native call returns 1 when it finds a beat in this block; any other value counts
			// as no beat.
			return detect(handle, samples)==1;
		}
	}
	public void dispose() {
		synchronized (m_SyncObject)
		{
			destroy(handle);
		}
	}
	
	private native long create(int samples);
	private native void destroy(long handle);
	private native long detect(long handle, ShortBuffer samples);
	private final long handle;
	
	
	public int getNumSamples()
	{
		return m_num_samples;
	}
}
