package nils.engine5000;

import android.app.Application;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

/**
 * Rigid-body physics through JBullet: models enter as boxes sized from their bounds and are
 * referred to by the handle AddRigidBodyBB_Handle returns. Gravity pulls along -y.
 */
public class PhysicsManager {
	protected DiscreteDynamicsWorld m_World = null;
	protected ArrayList<RigidBody> m_Bodies = new ArrayList<RigidBody>();
	private Transform m_TmpTransform = new Transform();

	public PhysicsManager(Application application)
	{
	}

	public void CreatePhysicsWorld()
	{
		DefaultCollisionConfiguration configuration = new DefaultCollisionConfiguration();
		m_World = new DiscreteDynamicsWorld(new CollisionDispatcher(configuration), new DbvtBroadphase(), new SequentialImpulseConstraintSolver(), configuration);
		m_World.setGravity(new Vector3f(0.0f, -9.81f, 0.0f));
	}

	/**
	 * Adds a box with boundsModel's bounding box, starting at transformModel's object-to-world
	 * transform. Mass 0 makes it fixed. Returns the body's handle.
	 */
	public int AddRigidBodyBB_Handle(BaseModel boundsModel, BaseModel transformModel, float mass)
	{
		Vector3f min = new Vector3f(), max = new Vector3f();
		boundsModel.GetBoundingBox(min, max);
		max.sub(min);
		max.scale(0.5f);
		BoxShape shape = new BoxShape(max);

		Vector3f inertia = new Vector3f(0.0f, 0.0f, 0.0f);
		if (mass != 0.0f)
			shape.calculateLocalInertia(mass, inertia);
		Transform start = new Transform();
		start.setFromOpenGLMatrix(transformModel.GetObjectToWorldTransformReference());
		RigidBody body = new RigidBody(new RigidBodyConstructionInfo(mass, new DefaultMotionState(start), shape, inertia));
		m_World.addRigidBody(body);
		m_Bodies.add(body);
		return m_Bodies.size() - 1;
	}

	/** Below these speeds a body may go to sleep. */
	public void SetRigidBodySleepingThresholds(int handle, float linear, float angular)
	{
		m_Bodies.get(handle).setSleepingThresholds(linear, angular);
	}

	public void applyCentralImpulse(int handle, Vector3f impulse)
	{
		RigidBody body = m_Bodies.get(handle);
		body.activate();
		body.applyCentralImpulse(impulse);
	}

	public void applyTorqueImpulse(int handle, Vector3f torque)
	{
		RigidBody body = m_Bodies.get(handle);
		body.activate();
		body.applyTorqueImpulse(torque);
	}

	/** Advances the world by dt seconds, in fixed steps of 1/60 s. */
	public void UpdateSimulation(double dt)
	{
		m_World.stepSimulation((float)dt, 10);
	}

	/** Writes the body's current transform as a column-major matrix into transform. */
	public void GetUpdatedRigidBodyTransform_Handle(int handle, float[] transform)
	{
		m_Bodies.get(handle).getMotionState().getWorldTransform(m_TmpTransform);
		m_TmpTransform.getOpenGLMatrix(transform);
	}

	public void StopAndCleanup()
	{
		for (RigidBody body : m_Bodies)
			m_World.removeRigidBody(body);
		m_Bodies.clear();
		m_World.destroy();
		m_World = null;
	}
}
