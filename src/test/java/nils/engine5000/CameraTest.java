package nils.engine5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Vector3f;

import org.junit.Test;

public class CameraTest {
	// Normalised device coordinates of a world point.
	private static float[] Project(Camera camera, Vector3f p)
	{
		float[] eye = Multiply(camera.GetViewMatrixReference(), new float[] { p.x, p.y, p.z, 1.0f });
		float[] clip = Multiply(camera.GetProjectionMatrixReference(), eye);
		return new float[] { clip[0] / clip[3], clip[1] / clip[3], clip[2] / clip[3] };
	}

	private static float[] Multiply(float[] m, float[] v)
	{
		float[] r = new float[4];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				r[row] += m[col * 4 + row] * v[col];
		return r;
	}

	private static void AssertOnScreen(float x, float y, float[] ndc)
	{
		assertEquals(x, ndc[0], 1e-4f);
		assertEquals(y, ndc[1], 1e-4f);
		assertTrue(ndc[2] > -1.0f && ndc[2] < 1.0f);
	}

	@Test
	public void lookatAndFovxPutAPointInFrontAtItsPlaceOnScreen()
	{
		Camera camera = new Camera();
		camera.CreatePerspectiveProjectionFOVX(90.0f, 1.5f, 0.1f, 50.0f);
		Vector3f eye = new Vector3f(6, 5, 2), target = new Vector3f(4, 4, 0);
		camera.SetFromLookat(eye, target, new Vector3f(0, 1, 0));
		AssertOnScreen(0, 0, Project(camera, target));

		// The target is 3 away; at 90 degrees across, 1 to the right is a third of the half-width,
		// and 1 up is half the half-height of a 1.5 aspect screen.
		Vector3f forward = new Vector3f(), right = new Vector3f(), up = new Vector3f(), p = new Vector3f();
		forward.sub(target, eye);
		forward.normalize();
		right.cross(forward, new Vector3f(0, 1, 0));
		right.normalize();
		up.cross(right, forward);
		p.add(target, right);
		AssertOnScreen(1.0f / 3.0f, 0, Project(camera, p));
		p.add(target, up);
		AssertOnScreen(0, 0.5f, Project(camera, p));
	}

	@Test
	public void positionAndEulerRotationTurnTheView()
	{
		// Turned 90 degrees about y the camera looks down -x, its right pointing to -z.
		Camera camera = new Camera();
		camera.CreatePerspectiveProjectionFOVX(90.0f, 1.0f, 0.1f, 50.0f);
		camera.SetPosition(new Vector3f(0, 0, 2.5f));
		camera.SetRotationFromEulerAngles(0, (float)(Math.PI / 2), 0);
		AssertOnScreen(0, 0, Project(camera, new Vector3f(-1, 0, 2.5f)));
		AssertOnScreen(1, 0, Project(camera, new Vector3f(-1, 0, 1.5f)));
	}
}
