package nils.visualisator5000;

import java.nio.Buffer;

public class BufferHelper {
	static {		
            System.loadLibrary("visualisator5000native");
	}
	/**
	 * Copies numFloats floats from source, starting at offset, into dest.
	 */
	public static native void copyJni(float[] dest, Buffer source,
            int offset, int numFloats, int flipSign);
}
