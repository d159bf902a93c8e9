/*
 * Drops a cube with sides of 1/3 and mass 0.1 from height 1 onto a 40 by 40 quad of mass 0 at y 0.
 * The world is stepped 120 times at 1/30 s, i.e. 4 s. The cube must come to rest with its centre
 * at half its size, 1/6, and its x unchanged. An upward impulse must then lift it by more than 0.3
 * within 5 steps.
 */
package nils.engine5000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import javax.vecmath.Vector3f;

import org.junit.Test;

public class PhysicsManagerTest {
	@Test
	public void boxDroppedOnFixedGroundRestsThereAndAnImpulseLiftsIt()
	{
		PhysicsManager physics = new PhysicsManager(new Application());
		physics.CreatePhysicsWorld();
		BaseModel ground = BaseModel.CreateQuad(new Vector3f(-20, 0, -20), new Vector3f(-20, 0, 20), new Vector3f(20, 0, 20), new Vector3f(20, 0, -20), 1, 1, new Vector3f(1, 1, 1));
		physics.AddRigidBodyBB_Handle(ground, ground, 0);
		BaseModel cube = BaseModel.CreateBox(1 / 3f, 1 / 3f, 1 / 3f, 1, 1, new Vector3f(1, 1, 1));
		cube.SetPosition(new Vector3f(0.2f, 1, 0));
		int handle = physics.AddRigidBodyBB_Handle(cube, cube, 0.1f);
		// Near-zero thresholds keep the cube from sleeping once it settles, so the later impulse
		// still moves it.
		physics.SetRigidBodySleepingThresholds(handle, 0.00001f, 0.00001f);

		Vector3f position = new Vector3f();
		for (int i = 0; i < 120; i++)
			physics.UpdateSimulation(1 / 30.0);
		// The position is read from the model, so the simulated pose must first be written into
		// its object-to-world transform.
		physics.GetUpdatedRigidBodyTransform_Handle(handle, cube.GetObjectToWorldTransformReference());
		cube.GetPosition(position);
		assertEquals(1 / 6f, position.y, 0.01f);
		assertEquals(0.2f, position.x, 0.01f);

		physics.applyCentralImpulse(handle, new Vector3f(0, 0.3f, 0));
		for (int i = 0; i < 5; i++)
			physics.UpdateSimulation(1 / 30.0);
		physics.GetUpdatedRigidBodyTransform_Handle(handle, cube.GetObjectToWorldTransformReference());
		cube.GetPosition(position);
		// An impulse of 0.3 on a mass of 0.1 gives a starting speed of 3 per second, enough to
		// rise past 0.3 in 5 steps of 1/30 s.
		assertTrue(position.y > 1 / 6f + 0.3f);
		physics.StopAndCleanup();
	}
}
