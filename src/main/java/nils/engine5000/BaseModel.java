package nils.engine5000;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * A triangle mesh with its own object-to-world transform and material. The vertices are not
 * shared: the native buffer holds three vertices a triangle, FLOATS_PER_VERTEX floats each
 * (position xyz, normal xyz, UV, colour rgb), drawn as GL_TRIANGLES from client memory, so
 * changes written into the buffer show on the next Render.
 */
public class BaseModel {
	protected static final int FLOATS_PER_VERTEX = 11;
	protected static final int NORMAL_OFFSET = 3;
	protected static final int UV_OFFSET = 6;
	protected static final int COLOR_OFFSET = 8;

	protected FloatBuffer m_VertexBuffer;
	protected int m_NumVertices;
	protected float[] m_ObjectToWorld = new float[16];
	protected Material m_Material = new Material();
	protected Vector3f m_BoundsMin = new Vector3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
	protected Vector3f m_BoundsMax = new Vector3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
	private float[] m_ModelView = new float[16];
	private float[] m_LightWorld = new float[4];
	private float[] m_LightEye = new float[4];

	public BaseModel(Vector3f[] vertices, Vector3f[] normals, Vector2f[] uvs, Vector3f[] colors, Triangle[] triangles)
	{
		m_NumVertices = triangles.length * 3;
		m_VertexBuffer = ByteBuffer.allocateDirect(m_NumVertices * FLOATS_PER_VERTEX * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (Triangle t : triangles)
			for (int k = 0; k < 3; k++)
			{
				Vector3f p = vertices[t.m_VertexIndices[k]];
				Vector3f n = normals[t.m_VertexNormalIndices[k]];
				Vector2f uv = uvs[t.m_VertexUVIndices[k]];
				Vector3f c = colors[t.m_VertexColorIndices[k]];
				m_VertexBuffer.put(p.x).put(p.y).put(p.z).put(n.x).put(n.y).put(n.z).put(uv.x).put(uv.y).put(c.x).put(c.y).put(c.z);
				m_BoundsMin.set(Math.min(m_BoundsMin.x, p.x), Math.min(m_BoundsMin.y, p.y), Math.min(m_BoundsMin.z, p.z));
				m_BoundsMax.set(Math.max(m_BoundsMax.x, p.x), Math.max(m_BoundsMax.y, p.y), Math.max(m_BoundsMax.z, p.z));
			}
		m_VertexBuffer.position(0);
		Matrix.setIdentityM(m_ObjectToWorld, 0);
	}

	/**
	 * A width x height x depth box centred on the origin, one colour, each face mapped with UVs
	 * from 0 to uScale and vScale (a negative scale mirrors the texture).
	 */
	public static BaseModel CreateBox(float width, float height, float depth, float uScale, float vScale, Vector3f color)
	{
		// Corner i lies on the +x side when bit 0 is set, +y for bit 1, +z for bit 2.
		Vector3f[] corners = new Vector3f[8];
		for (int i = 0; i < 8; i++)
			corners[i] = new Vector3f((i & 1) != 0 ? width / 2 : -width / 2, (i & 2) != 0 ? height / 2 : -height / 2, (i & 4) != 0 ? depth / 2 : -depth / 2);
		Vector3f[] normals = { new Vector3f(1, 0, 0), new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, -1, 0), new Vector3f(0, 0, 1), new Vector3f(0, 0, -1) };
		// Each face's corners counter-clockwise seen from outside: bottom left, bottom right, top right, top left.
		int[][] faces = { { 5, 1, 3, 7 }, { 0, 4, 6, 2 }, { 6, 7, 3, 2 }, { 0, 1, 5, 4 }, { 4, 5, 7, 6 }, { 1, 0, 2, 3 } };
		Triangle[] triangles = new Triangle[12];
		for (int f = 0; f < 6; f++)
		{
			int[] q = faces[f];
			triangles[f * 2] = new Triangle(q[0], q[1], q[2], f, f, f, 0, 1, 2, 0, 0, 0);
			triangles[f * 2 + 1] = new Triangle(q[0], q[2], q[3], f, f, f, 0, 2, 3, 0, 0, 0);
		}
		return new BaseModel(corners, normals, FaceUVs(uScale, vScale), new Vector3f[] { color }, triangles);
	}

	/**
	 * A quad from four corners in order, counter-clockwise seen from its front, lit on that side.
	 * p0 gets UV (0, vScale), p1 (uScale, vScale), p2 (uScale, 0) and p3 (0, 0).
	 */
	public static BaseModel CreateQuad(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float uScale, float vScale, Vector3f color)
	{
		Vector3f edge1 = new Vector3f(), edge2 = new Vector3f(), normal = new Vector3f();
		edge1.sub(p1, p0);
		edge2.sub(p2, p0);
		normal.cross(edge1, edge2);
		normal.normalize();
		Triangle[] triangles = { new Triangle(0, 1, 2, 0, 0, 0, 0, 1, 2, 0, 0, 0), new Triangle(0, 2, 3, 0, 0, 0, 0, 2, 3, 0, 0, 0) };
		return new BaseModel(new Vector3f[] { p0, p1, p2, p3 }, new Vector3f[] { normal }, FaceUVs(uScale, vScale), new Vector3f[] { color }, triangles);
	}

	// Texture row 0 is the bitmap's top, so a face's top corners get v = 0.
	private static Vector2f[] FaceUVs(float uScale, float vScale)
	{
		return new Vector2f[] { new Vector2f(0, vScale), new Vector2f(uScale, vScale), new Vector2f(uScale, 0), new Vector2f(0, 0) };
	}

	public void SetPosition(Vector3f position)
	{
		m_ObjectToWorld[12] = position.x;
		m_ObjectToWorld[13] = position.y;
		m_ObjectToWorld[14] = position.z;
	}

	public void GetPosition(Vector3f position)
	{
		position.set(m_ObjectToWorld[12], m_ObjectToWorld[13], m_ObjectToWorld[14]);
	}

	/** Angles in radians, applied about x, then y, then z; the position stays. */
	public void SetRotationFromEulerAngles(float x, float y, float z)
	{
		Camera.SetRotationFromEulerAngles(m_ObjectToWorld, x, y, z);
	}

	public FloatBuffer GetNativeVertexBufferReference()
	{
		return m_VertexBuffer;
	}

	/** The column-major object-to-world matrix itself; writing into it moves the model. */
	public float[] GetObjectToWorldTransformReference()
	{
		return m_ObjectToWorld;
	}

	public Material GetMaterialReference()
	{
		return m_Material;
	}

	/** The model-space bounds of the vertices as built. */
	public void GetBoundingBox(Vector3f min, Vector3f max)
	{
		min.set(m_BoundsMin);
		max.set(m_BoundsMax);
	}

	/**
	 * Draws the model into the current render target with the material's shader, or with
	 * overrideShader when that is not null. The shader gets the attributes aPosition, aNormal,
	 * aTexCoord and aColor, and the uniforms uModelViewMatrix, uProjectionMatrix, uLightPosition
	 * (in eye space), uLightColor, uLightAmbient, uLightFalloff, uTexture and the material flags.
	 */
	public void Render(Camera camera, PointLight light, Shader overrideShader)
	{
		int program = (overrideShader != null ? overrideShader : m_Material.m_Shader).get_program();
		GLES20.glUseProgram(program);

		Matrix.multiplyMM(m_ModelView, 0, camera.GetViewMatrixReference(), 0, m_ObjectToWorld, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uModelViewMatrix"), 1, false, m_ModelView, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uProjectionMatrix"), 1, false, camera.GetProjectionMatrixReference(), 0);

		m_LightWorld[0] = light.m_Position.x;
		m_LightWorld[1] = light.m_Position.y;
		m_LightWorld[2] = light.m_Position.z;
		m_LightWorld[3] = 1.0f;
		Matrix.multiplyMV(m_LightEye, 0, camera.GetViewMatrixReference(), 0, m_LightWorld, 0);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uLightPosition"), m_LightEye[0], m_LightEye[1], m_LightEye[2]);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uLightColor"), light.m_Color.x, light.m_Color.y, light.m_Color.z);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uLightAmbient"), light.m_Ambient);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uLightFalloff"), light.m_FalloffDistance);

		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLit"), m_Material.m_bLit ? 1 : 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uUseTexture"), m_Material.m_bUseTexture ? 1 : 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uUseVertexColors"), m_Material.m_bUseVertexColors ? 1 : 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uHasSpecular"), m_Material.m_bHasSpecular ? 1 : 0);
		if (m_Material.m_bUseTexture && m_Material.m_Texture != null)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Material.m_Texture.GetHandle());
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		}

		int position = SetAttribute(program, "aPosition", 3, 0);
		int normal = SetAttribute(program, "aNormal", 3, NORMAL_OFFSET);
		int uv = SetAttribute(program, "aTexCoord", 2, UV_OFFSET);
		int color = SetAttribute(program, "aColor", 3, COLOR_OFFSET);
		m_VertexBuffer.position(0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, m_NumVertices);

		DisableAttribute(position);
		DisableAttribute(normal);
		DisableAttribute(uv);
		DisableAttribute(color);
	}

	// A shader that does not use an attribute has no location for it (-1), which GL would reject.
	private int SetAttribute(int program, String name, int size, int offset)
	{
		int location = GLES20.glGetAttribLocation(program, name);
		if (location >= 0)
		{
			m_VertexBuffer.position(offset);
			GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, m_VertexBuffer);
			GLES20.glEnableVertexAttribArray(location);
		}
		return location;
	}

	private static void DisableAttribute(int location)
	{
		if (location >= 0)
			GLES20.glDisableVertexAttribArray(location);
	}
}
