package nils.engine5000;

import android.content.Context;
import android.opengl.GLES20;

/**
 * A GL program linked from a vertex and a pixel shader in res/raw. A compile or link failure
 * throws a RuntimeException carrying the shader's log.
 */
public class Shader {
	protected int m_Program = 0;

	public Shader(int vertexRawId, int fragmentRawId, Context context, ShaderCache cache)
	{
		int vertexShader = cache.GetShader(vertexRawId, GLES20.GL_VERTEX_SHADER, context);
		int fragmentShader = cache.GetShader(fragmentRawId, GLES20.GL_FRAGMENT_SHADER, context);

		m_Program = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_Program, vertexShader);
		GLES20.glAttachShader(m_Program, fragmentShader);
		GLES20.glLinkProgram(m_Program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(m_Program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0)
		{
			String log = GLES20.glGetProgramInfoLog(m_Program);
			GLES20.glDeleteProgram(m_Program);
			m_Program = 0;
			throw new RuntimeException("Could not link shaders " + context.getResources().getResourceEntryName(vertexRawId)
					+ " and " + context.getResources().getResourceEntryName(fragmentRawId) + ": " + log);
		}
	}

	public int get_program()
	{
		return m_Program;
	}

	/** Deletes the program; the compiled shaders stay in the ShaderCache for other programs. */
	public void FreeOpenGLHandles()
	{
		GLES20.glDeleteProgram(m_Program);
		m_Program = 0;
	}
}
