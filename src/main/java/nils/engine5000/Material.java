package nils.engine5000;

/**
 * How a BaseModel is drawn: the shader, its texture, and the flags passed to the shader as the
 * uniforms uLit, uUseTexture, uUseVertexColors and uHasSpecular.
 */
public class Material {
	public boolean m_bLit = true;
	public boolean m_bUseTexture = false;
	public boolean m_bUseVertexColors = true;
	public boolean m_bHasSpecular = false;
	/** Bound to unit 0 as uTexture when m_bUseTexture is set. */
	public Texture m_Texture = null;
	protected Shader m_Shader = null;

	public void SetShader(Shader shader)
	{
		m_Shader = shader;
	}
}
