package nils.engine5000;

/**
 * One triangle of a BaseModel: per corner an index into the model's positions, normals, UVs and
 * colours.
 */
public class Triangle {
	public int[] m_VertexIndices = new int[3];
	public int[] m_VertexNormalIndices = new int[3];
	public int[] m_VertexUVIndices = new int[3];
	public int[] m_VertexColorIndices = new int[3];

	public Triangle(int v0, int v1, int v2, int n0, int n1, int n2, int uv0, int uv1, int uv2, int c0, int c1, int c2)
	{
		m_VertexIndices[0] = v0; m_VertexIndices[1] = v1; m_VertexIndices[2] = v2;
		m_VertexNormalIndices[0] = n0; m_VertexNormalIndices[1] = n1; m_VertexNormalIndices[2] = n2;
		m_VertexUVIndices[0] = uv0; m_VertexUVIndices[1] = uv1; m_VertexUVIndices[2] = uv2;
		m_VertexColorIndices[0] = c0; m_VertexColorIndices[1] = c1; m_VertexColorIndices[2] = c2;
	}
}
