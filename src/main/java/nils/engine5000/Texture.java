package nils.engine5000;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture made from a bitmap. The caller keeps (and recycles) the bitmap.
 */
public class Texture {
	protected int m_Handle = 0;

	public int GetHandle()
	{
		return m_Handle;
	}

	/** interpolate: linear rather than nearest filtering; clamp: clamp to edge rather than repeat. */
	public void Create(Bitmap bitmap, boolean interpolate, boolean clamp)
	{
		int filter = interpolate ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		Upload(bitmap, filter, filter, clamp);
	}

	/** Trilinear filtered, with the mipmap levels generated from the bitmap. */
	public void CreateMipmapped(Bitmap bitmap, boolean clamp)
	{
		Upload(bitmap, GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR, clamp);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	// Leaves the new texture bound.
	protected void Upload(Bitmap bitmap, int minFilter, int magFilter, boolean clamp)
	{
		int[] handle = new int[1];
		GLES20.glGenTextures(1, handle, 0);
		m_Handle = handle[0];
		int wrap = clamp ? GLES20.GL_CLAMP_TO_EDGE : GLES20.GL_REPEAT;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Handle);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}
}
