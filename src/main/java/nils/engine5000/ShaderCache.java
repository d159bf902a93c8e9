package nils.engine5000;

import android.content.Context;
import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Compiled shader objects by raw resource id, so that a source shared by several programs (one
 * vertex shader for many pixel shaders) is compiled once per GL context.
 */
public class ShaderCache {
	protected HashMap<Integer, Integer> m_CompiledShaders = new HashMap<Integer, Integer>();

	/** type is GLES20.GL_VERTEX_SHADER or GL_FRAGMENT_SHADER. Throws with the log if it fails to compile. */
	public int GetShader(int rawId, int type, Context context)
	{
		Integer cached = m_CompiledShaders.get(rawId);
		if (cached != null)
			return cached;

		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, ReadRawText(rawId, context));
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
		{
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader " + context.getResources().getResourceEntryName(rawId) + ": " + log);
		}
		m_CompiledShaders.put(rawId, shader);
		return shader;
	}

	protected static String ReadRawText(int rawId, Context context)
	{
		try
		{
			InputStream in = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		}
		catch (IOException e)
		{
			throw new RuntimeException("Could not read shader " + context.getResources().getResourceEntryName(rawId), e);
		}
	}
}
