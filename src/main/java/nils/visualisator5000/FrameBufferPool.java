/*
 * Recycles off-screen FrameBuffers so that they are not created again every frame. GetBuffer takes
 * a matching buffer from the free list or makes a new one, and ReleaseFrameBuffer moves it back.
 * Both lists are fixed arrays of 20 slots, searched in order, where null marks an empty slot.
 * close frees the OpenGL handles of every buffer still held in either list.
 */
package nils.visualisator5000;

import android.util.Log;

import nils.engine5000.FrameBuffer;

public class FrameBufferPool {
	
	protected static final int m_NumBuffers = 20;
	protected FrameBuffer[] m_FreeList = new FrameBuffer[m_NumBuffers];
	protected FrameBuffer[] m_UsedList = new FrameBuffer[m_NumBuffers];

	
	/**
	 * A free buffer matches on width, height and depth only; interpolation is set again on reuse,
	 * so a 512x512 buffer without depth serves any request of that size and depth.
	 */
	public FrameBuffer GetBuffer(int width, int height, boolean interpolate, boolean hasDepth)
	{
		for (int i = 0; i < m_NumBuffers; i++)
			if (m_FreeList[i] != null
				&& m_FreeList[i].GetWidth() == width
				&& m_FreeList[i].GetHeight() == height
				&& m_FreeList[i].hasDepth() == hasDepth)
			{
				FrameBuffer buf = m_FreeList[i];
				m_FreeList[i] = null;
				SetUsed(buf);
				buf.setInterpolate(interpolate);
				return buf;
			}
			
		// No free buffer matched, so a new one is made.
		FrameBuffer buf = new FrameBuffer();
		buf.Init(width, height, interpolate, hasDepth, false);
			
		SetUsed(buf);
		
		return buf;
	}
	

	
	public void ReleaseFrameBuffer(FrameBuffer buf)
	{
		// A buffer that is not in the used list is ignored here, so releasing it twice has no
		// further effect.
		for (int i = 0; i < m_NumBuffers; i++)
			if (m_UsedList[i] == buf)
			{
				m_UsedList[i] = null;
				SetFree(buf);
				break;
			}
	}
	
	protected void SetUsed(FrameBuffer buf)
	{
		for (int i = 0; i < m_NumBuffers; i++)
		{
			if (m_UsedList[i] == null)
			{
				m_UsedList[i] = buf; 
				return;
			}
		}
		Log.e("Visualisator5000", "No more space for Used framebuffers!");
	}
	
	protected void SetFree(FrameBuffer buf)
	{
		for (int i = 0; i < m_NumBuffers; i++)
		{
			if (m_FreeList[i] == null)
			{
				m_FreeList[i] = buf; 
				return;
			}
		}
		Log.e("Visualisator5000", "No more space for Free framebuffers!");
		// Close would never reach a buffer that no list holds, so it is freed now.
		buf.FreeOpenGLHandles();
	}


	public void close()
	{
		for (int i = 0; i < m_NumBuffers; i++)
		{
			if (m_FreeList[i] != null)
			{
				m_FreeList[i].FreeOpenGLHandles();
				m_FreeList[i] = null;
			}
			if (m_UsedList[i] != null)
			{
				m_UsedList[i].FreeOpenGLHandles();
				m_UsedList[i] = null;
			}
		}
	}
}
