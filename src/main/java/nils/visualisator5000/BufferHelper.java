package nils.visualisator5000;

import java.nio.Buffer;

public class BufferHelper {
	static {		
            System.loadLibrary("visualisator5000native");
	}
	/**
	 * Copies numFloats floats from src, starting at srcOffset, into the direct buffer dst at
	 * dstOffset (in floats).
	 */
	public static native void copyJni(float[] src, Buffer dst,
            int numFloats, int srcOffset, int dstOffset);
}
