package nils.engine5000;

import android.opengl.Matrix;

import javax.vecmath.Vector3f;

/**
 * A perspective camera. Matrices are column-major float[16], as android.opengl.Matrix uses them;
 * the camera looks down its own -z axis with +y up.
 */
public class Camera {
	protected Vector3f m_Position = new Vector3f();
	/** Camera-to-world rotation. */
	protected float[] m_Rotation = new float[16];
	protected float[] m_ViewMatrix = new float[16];
	protected float[] m_ProjectionMatrix = new float[16];

	public Camera()
	{
		Matrix.setIdentityM(m_Rotation, 0);
		Matrix.setIdentityM(m_ViewMatrix, 0);
		Matrix.setIdentityM(m_ProjectionMatrix, 0);
	}

	/** fovx is the full horizontal field of view in degrees; aspectRatio is width / height. */
	public void CreatePerspectiveProjectionFOVX(float fovx, float aspectRatio, float near, float far)
	{
		float right = near * (float)Math.tan(Math.toRadians(fovx) * 0.5);
		float top = right / aspectRatio;
		Matrix.frustumM(m_ProjectionMatrix, 0, -right, right, -top, top, near, far);
	}

	public void SetPosition(Vector3f position)
	{
		m_Position.set(position);
		UpdateViewMatrix();
	}

	/** Angles in radians, applied about x, then y, then z. */
	public void SetRotationFromEulerAngles(float x, float y, float z)
	{
		SetRotationFromEulerAngles(m_Rotation, x, y, z);
		UpdateViewMatrix();
	}

	public void SetFromLookat(Vector3f position, Vector3f lookat, Vector3f up)
	{
		Matrix.setLookAtM(m_ViewMatrix, 0, position.x, position.y, position.z, lookat.x, lookat.y, lookat.z, up.x, up.y, up.z);
		m_Position.set(position);
		// The view's rotation transposed is the camera's; its translation is dropped.
		Matrix.transposeM(m_Rotation, 0, m_ViewMatrix, 0);
		m_Rotation[3] = m_Rotation[7] = m_Rotation[11] = 0.0f;
	}

	public float[] GetViewMatrixReference()
	{
		return m_ViewMatrix;
	}

	public float[] GetProjectionMatrixReference()
	{
		return m_ProjectionMatrix;
	}

	// view = inverse(translation * rotation) = transpose(rotation) * translation(-position)
	protected void UpdateViewMatrix()
	{
		Matrix.transposeM(m_ViewMatrix, 0, m_Rotation, 0);
		Matrix.translateM(m_ViewMatrix, 0, -m_Position.x, -m_Position.y, -m_Position.z);
	}

	/** Writes Rz * Ry * Rx (radians) into the upper 3x3 of m, leaving its translation. */
	static void SetRotationFromEulerAngles(float[] m, float x, float y, float z)
	{
		float cx = (float)Math.cos(x), sx = (float)Math.sin(x);
		float cy = (float)Math.cos(y), sy = (float)Math.sin(y);
		float cz = (float)Math.cos(z), sz = (float)Math.sin(z);
		m[0] = cz * cy;  m[4] = cz * sy * sx - sz * cx;  m[8] = cz * sy * cx + sz * sx;
		m[1] = sz * cy;  m[5] = sz * sy * sx + cz * cx;  m[9] = sz * sy * cx - cz * sx;
		m[2] = -sy;      m[6] = cy * sx;                 m[10] = cy * cx;
		m[3] = m[7] = m[11] = 0.0f;
		m[15] = 1.0f;
	}
}
