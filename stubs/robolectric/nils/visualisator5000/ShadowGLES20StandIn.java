// Stand-in GPU for Robolectric runs only: a shadow of android.opengl.GLES20 (named in robolectric.properties).
// Robolectric's ShadowGLES20 already hands out distinct non-zero framebuffer, texture, shader and program
// handles and answers a complete framebuffer. This adds what the app reads back: the GL strings, shader compile
// status and info log checked for real by glslangValidator (GLSL ES 1.00), program link status (linked when a
// compiled vertex and fragment shader are attached), renderbuffer handles, a count of deleted framebuffers,
// and one GL error that a test sets with SetError.
package nils.visualisator5000;

import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGLES20StandIn extends ShadowGLES20 {
	private static int m_Error = GLES20.GL_NO_ERROR;
	private static int m_LastHandle = 0;
	private static final Map<Integer, Integer> m_ShaderTypes = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> m_ShaderSources = new HashMap<Integer, String>();
	private static final Map<Integer, String> m_ShaderLogs = new HashMap<Integer, String>();
	private static final Set<Integer> m_CompiledShaders = new HashSet<Integer>();
	private static final Map<Integer, List<Integer>> m_AttachedShaders = new HashMap<Integer, List<Integer>>();
	private static final Set<Integer> m_LinkedPrograms = new HashSet<Integer>();
	private static int m_NumDeletedFramebuffers = 0;

	/**
	 * The next glGetError answers this error once, then GL_NO_ERROR again.
	 */
	public static void SetError(int error)
	{
		m_Error = error;
	}

	/**
	 * How many framebuffers glDeleteFramebuffers has deleted so far.
	 */
	public static int NumDeletedFramebuffers()
	{
		return m_NumDeletedFramebuffers;
	}

	@Implementation
	protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset)
	{
		m_NumDeletedFramebuffers += n;
	}

	@Implementation
	protected static int glGetError()
	{
		int error = m_Error;
		m_Error = GLES20.GL_NO_ERROR;
		return error;
	}

	@Implementation
	protected static String glGetString(int name)
	{
		switch (name)
		{
			case GLES20.GL_VENDOR: return "Stand-in";
			case GLES20.GL_RENDERER: return "Robolectric GPU stand-in";
			case GLES20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
			case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00 stand-in";
			default: return "";
		}
	}

	@Implementation
	protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset)
	{
		for (int i = 0; i < n; i++)
			renderbuffers[offset + i] = ++m_LastHandle;
	}

	@Implementation
	protected static int glCreateShader(int type)
	{
		int shader = ShadowGLES20.glCreateShader(type);
		m_ShaderTypes.put(shader, type);
		return shader;
	}

	@Implementation
	protected static void glShaderSource(int shader, String source)
	{
		m_ShaderSources.put(shader, source);
	}

	@Implementation
	protected static void glCompileShader(int shader)
	{
		String stage = m_ShaderTypes.getOrDefault(shader, 0) == GLES20.GL_VERTEX_SHADER ? "vert" : "frag";
		String source = m_ShaderSources.get(shader);
		try
		{
			Process validator = new ProcessBuilder("glslangValidator", "--stdin", "-S", stage).redirectErrorStream(true).start();
			try (OutputStream in = validator.getOutputStream())
			{
				in.write((source == null ? "" : source).getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream log = new ByteArrayOutputStream();
			try (InputStream out = validator.getInputStream())
			{
				out.transferTo(log);
			}
			if (validator.waitFor() == 0)
				m_CompiledShaders.add(shader);
			else
				m_CompiledShaders.remove(shader);
			// The validator names its input "stdin" on the first line of the log.
			m_ShaderLogs.put(shader, log.toString(StandardCharsets.UTF_8).replaceFirst("^stdin\\r?\\n", ""));
		}
		catch (IOException | InterruptedException e)
		{
			throw new RuntimeException("glslangValidator failed", e);
		}
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, int[] params, int offset)
	{
		if (pname == GLES20.GL_COMPILE_STATUS)
			params[offset] = m_CompiledShaders.contains(shader) ? GLES20.GL_TRUE : GLES20.GL_FALSE;
	}

	@Implementation
	protected static String glGetShaderInfoLog(int shader)
	{
		String log = m_ShaderLogs.get(shader);
		return log == null ? "" : log;
	}

	@Implementation
	protected static void glAttachShader(int program, int shader)
	{
		m_AttachedShaders.computeIfAbsent(program, p -> new ArrayList<Integer>()).add(shader);
	}

	@Implementation
	protected static void glLinkProgram(int program)
	{
		boolean vertex = false, fragment = false, compiled = true;
		for (int shader : m_AttachedShaders.getOrDefault(program, new ArrayList<Integer>()))
		{
			compiled &= m_CompiledShaders.contains(shader);
			vertex |= m_ShaderTypes.getOrDefault(shader, 0) == GLES20.GL_VERTEX_SHADER;
			fragment |= m_ShaderTypes.getOrDefault(shader, 0) == GLES20.GL_FRAGMENT_SHADER;
		}
		if (compiled && vertex && fragment)
			m_LinkedPrograms.add(program);
		else
			m_LinkedPrograms.remove(program);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, int[] params, int offset)
	{
		if (pname == GLES20.GL_LINK_STATUS)
			params[offset] = m_LinkedPrograms.contains(program) ? GLES20.GL_TRUE : GLES20.GL_FALSE;
	}

	@Implementation
	protected static String glGetProgramInfoLog(int program)
	{
		return m_LinkedPrograms.contains(program) ? "" : "Link needs a compiled vertex and fragment shader.";
	}
}
