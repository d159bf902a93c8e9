/*
 * Animates a 3D starfield that flies towards the viewer. Stars start at random in x and y from
 * -100 to 100 and z from 0 to 100. Update moves each one closer by speed times elapsed time and
 * sends it back to z=100 at a new random x and y once it passes the viewer. Draw renders to a
 * Canvas and DrawOGL renders through BitmapHelperOGL into a FrameBuffer. Both project by dividing
 * by z, brighten stars as they come closer, and respawn those that leave the view.
 */
package nils.visualisator5000;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

import nils.engine5000.FrameBuffer;

public class Starfield {
	protected BitmapHelperOGL m_BitmapHelperOGL = null;
	
	public Starfield(int numStars, BitmapHelperOGL bitmapHelper)
	{
		m_BitmapHelperOGL = bitmapHelper;
		m_NumStars = numStars;
		
		m_Random = new Random();
		GenerateRandomStars();
		
		m_StarPaint = new Paint();
		m_StarPaint.setARGB(255, 255, 255, 255);

	}
	
	public void Update(double elapsed)
	{
		for (int i = 0; i < m_NumStars; i++)
		{
			// At the default speed of 25, an elapsed time of 0.04 moves a star 1 unit closer.
			m_Stars[i].z -= (m_Speed * elapsed);
			if (m_Stars[i].z <= 0)
			{
				m_Stars[i].z = 100;
				m_Stars[i].x = m_Random.nextFloat() * 200 - 100; 
				m_Stars[i].y = m_Random.nextFloat() * 200 - 100; 
			}
		}
	}
	public void Draw(Canvas canvas)
	{
		float halfwidth = canvas.getWidth() / 2.0f;
		float halfheight = canvas.getHeight() / 2.0f;		
		for (int i = 0; i < m_NumStars; i++)
		{
			// Perspective divide mapped to pixels: x=50, z=100 and a half-width of 240 give
			// 0.5*240+240 = 360.
			float projectedX = ((m_Stars[i].x / m_Stars[i].z) * halfwidth) + halfwidth;
			float projectedY = ((m_Stars[i].y / m_Stars[i].z) * halfheight) + halfheight;
			
			// Far stars are dark and near ones bright: z=100 gives 0, and z=25 gives 255-63 = 192.
			int alpha = 255 - (int)((m_Stars[i].z / 100.0f) * 255);
			
			m_StarPaint.setARGB(255, alpha, alpha, alpha);
			canvas.drawPoint(projectedX, projectedY, m_StarPaint);
			
			if (projectedX < 0 || projectedX > halfwidth * 2 || projectedY < 0 || projectedY > halfheight * 2)
			{
				m_Stars[i].z = 100;
				m_Stars[i].x = m_Random.nextFloat() * 200 - 100; 
				m_Stars[i].y = m_Random.nextFloat() * 200 - 100; 
			}		
		}		
	}
	
	
	
	
	
	
	protected int m_NumStars = 500;
	protected star[] m_Stars;
	protected float m_Speed = 25.0f;
	protected Random m_Random;
	
	protected void GenerateRandomStars()
	{
		m_Stars = new star[m_NumStars];
		for (int i = 0; i < m_NumStars; i++)
			m_Stars[i] = GenerateRandomStar();
	}
	
	protected star GenerateRandomStar()
	{
		star Star = new star();
		Star.x = m_Random.nextFloat() * 200 - 100; 
		Star.y = m_Random.nextFloat() * 200 - 100; 
		Star.z = m_Random.nextFloat() * 100; 
		return Star;
	}	
	
	protected class star
	{
		public float x = 0;
		public float y = 0;
		public float z = 100;

		public star() {}
	}
	
	protected Paint m_StarPaint;



	public void DrawOGL(FrameBuffer targetBuffer) {
		targetBuffer.StartRenderingToMe();
		m_BitmapHelperOGL.SetNumPointsToDraw(m_NumStars);
		
		for (int i = 0; i < m_NumStars; i++)
		{
			// Here the projection stays in the -1 to 1 range, so x=50 at z=100 lands at 0.5 and no
			// screen size is needed.
			float projectedX = ((m_Stars[i].x / m_Stars[i].z));
			float projectedY = ((m_Stars[i].y / m_Stars[i].z));
			
			// The same brightness ramp as Draw but as a float: z=100 gives 0 and z=0 gives 1.
			float color = 1.0f - (m_Stars[i].z / 100);
			
			m_BitmapHelperOGL.SetPointToDraw(i, projectedX, projectedY, color, color, color);
			

			if (projectedX < -1.0f || projectedX > 1.0f || projectedY < -1.0f || projectedY > 1.0f)
			{
				m_Stars[i].z = 100;
				m_Stars[i].x = m_Random.nextFloat() * 200 - 100; 
				m_Stars[i].y = m_Random.nextFloat() * 200 - 100; 
			}		
		}
		// The point count is set before the points are filled, and all of them are drawn in a
		// single call.
		m_BitmapHelperOGL.DrawPoints();

		targetBuffer.StopRenderingToMe();
	}
}
