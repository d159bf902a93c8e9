package nils.engine5000;

import android.opengl.GLES20;
import android.util.Log;

public class OpenGLhelper {
	/**
	 * Reads every queued GL error, logging each when bLogError is set; with bGiveError the first
	 * one throws and later ones stay queued.
	 */
	public static void checkGlError(String op, boolean bGiveError, boolean bLogError)
	{
		int error;
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
		{
			if (bLogError)
				Log.e("engine5000", op + ": glError " + error);
			if (bGiveError)
				throw new RuntimeException(op + ": glError " + error);
		}
	}
}
