package nils.engine5000;

import android.opengl.GLES20;

/**
 * An off-screen render target: a framebuffer object with an RGBA colour texture and, when asked,
 * a 16-bit depth buffer.
 */
public class FrameBuffer {
	protected int m_Width = 0;
	protected int m_Height = 0;
	protected boolean m_bHasDepth = false;
	protected int m_FrameBufferHandle = 0;
	protected int m_TextureHandle = 0;
	protected int m_DepthBufferHandle = 0;

	/**
	 * repeat sets the colour texture's wrap mode; screen-sized textures are rarely powers of two,
	 * and those only work clamped to edge (false) in OpenGL ES 2.0. Throws OutOfMemoryError when
	 * the GPU has no room for the buffer.
	 */
	public void Init(int width, int height, boolean interpolate, boolean hasDepth, boolean repeat)
	{
		m_Width = width;
		m_Height = height;
		m_bHasDepth = hasDepth;
		int[] handle = new int[1];

		GLES20.glGenTextures(1, handle, 0);
		m_TextureHandle = handle[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureHandle);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		setInterpolate(interpolate);

		GLES20.glGenFramebuffers(1, handle, 0);
		m_FrameBufferHandle = handle[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FrameBufferHandle);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_TextureHandle, 0);
		if (hasDepth)
		{
			GLES20.glGenRenderbuffers(1, handle, 0);
			m_DepthBufferHandle = handle[0];
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, m_DepthBufferHandle);
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, m_DepthBufferHandle);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		if (GLES20.glGetError() == GLES20.GL_OUT_OF_MEMORY)
		{
			FreeOpenGLHandles();
			throw new OutOfMemoryError("No GPU memory for a " + width + "x" + height + " frame buffer");
		}
	}

	public int GetWidth()
	{
		return m_Width;
	}

	public int GetHeight()
	{
		return m_Height;
	}

	public boolean hasDepth()
	{
		return m_bHasDepth;
	}

	/** Linear or nearest filtering when the buffer is drawn as a texture. */
	public void setInterpolate(boolean interpolate)
	{
		int filter = interpolate ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureHandle);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/** Makes this buffer the render target; the caller sets the viewport. */
	public void StartRenderingToMe()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FrameBufferHandle);
	}

	/** Renders to the screen again. */
	public void StopRenderingToMe()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/** Binds the colour texture to the active texture unit. */
	public void BindAsTexture()
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureHandle);
	}

	public void FreeOpenGLHandles()
	{
		GLES20.glDeleteFramebuffers(1, new int[] { m_FrameBufferHandle }, 0);
		GLES20.glDeleteTextures(1, new int[] { m_TextureHandle }, 0);
		if (m_DepthBufferHandle != 0)
			GLES20.glDeleteRenderbuffers(1, new int[] { m_DepthBufferHandle }, 0);
		m_FrameBufferHandle = m_TextureHandle = m_DepthBufferHandle = 0;
	}
}
