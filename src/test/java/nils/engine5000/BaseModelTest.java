/*
 * Checks the vertices CreateBox builds for a 1 by 2 by 3 box: 36 vertices of 11 floats, with
 * position first and normal next, and the colour's z in the last float. The positions must be the
 * eight corners. Each normal must be a unit axis pointing out of the face its vertex lies on. Each
 * triangle must be wound so that its edge cross product agrees with the stored normal.
 */
package nils.engine5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.FloatBuffer;
import java.util.HashSet;

import javax.vecmath.Vector3f;

import org.junit.Test;

public class BaseModelTest {
	@Test
	public void createBoxGivesCornersAndOutwardNormalsIn11Floats()
	{
		FloatBuffer b = BaseModel.CreateBox(1, 2, 3, 1, 1, new Vector3f(0.1f, 0.2f, 0.3f)).GetNativeVertexBufferReference();
		assertEquals(36 * 11, b.capacity());
		float[] half = { 0.5f, 1.0f, 1.5f };
		HashSet<String> corners = new HashSet<String>();
		for (int v = 0; v < 36; v++)
		{
			int o = v * 11;
			corners.add(b.get(o) + "," + b.get(o + 1) + "," + b.get(o + 2));
			float along = 0;
			for (int axis = 0; axis < 3; axis++)
			{
				// Each coordinate is plus or minus half the size, e.g. y is ±1.0 for height 2.
				assertEquals(half[axis], Math.abs(b.get(o + axis)), 1e-6f);
				// The normal is a unit axis, and the vertex lies on the face it points out of.
				along += b.get(o + axis) * b.get(o + 3 + axis);
			}
			assertEquals(1.0f, Math.abs(b.get(o + 3)) + Math.abs(b.get(o + 4)) + Math.abs(b.get(o + 5)), 1e-6f);
			// Position dotted with the normal equals the half-size along the normal's axis only if
			// the vertex is on that outward face; an inward normal would give the negative.
			assertEquals(half[0] * Math.abs(b.get(o + 3)) + half[1] * Math.abs(b.get(o + 4)) + half[2] * Math.abs(b.get(o + 5)), along, 1e-6f);
			assertEquals(0.3f, b.get(o + 10), 0);
		}
		assertEquals(8, corners.size());

		// Counter-clockwise seen from outside, so culling keeps the outer faces.
		for (int t = 0; t < 12; t++)
		{
			Vector3f p0 = Position(b, t * 3), e1 = Position(b, t * 3 + 1), e2 = Position(b, t * 3 + 2), n = new Vector3f();
			e1.sub(p0);
			e2.sub(p0);
			n.cross(e1, e2);
			// Triangle t starts at float t * 33, three vertices of 11 floats.
			assertTrue(n.dot(new Vector3f(b.get(t * 33 + 3), b.get(t * 33 + 4), b.get(t * 33 + 5))) > 0);
		}
	}

	private static Vector3f Position(FloatBuffer b, int vertex)
	{
		return new Vector3f(b.get(vertex * 11), b.get(vertex * 11 + 1), b.get(vertex * 11 + 2));
	}
}
