package nils.engine5000;

import javax.vecmath.Vector3f;

/**
 * A point light in world space. Models are lit by m_Color * (m_Ambient + diffuse), where the
 * diffuse term falls off linearly to nothing at m_FalloffDistance.
 */
public class PointLight {
	public Vector3f m_Position = new Vector3f(0.0f, 0.0f, 0.0f);
	public Vector3f m_Color = new Vector3f(1.0f, 1.0f, 1.0f);
	public float m_Ambient = 0.0f;
	public float m_FalloffDistance = 10.0f;
}
