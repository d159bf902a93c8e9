/*
 * Draws a visualiser's frames with OpenGL ES 2.0. LoadNextResource builds one shader or texture
 * per call. The drawing methods then either run full-screen passes that read framebuffers as
 * textures into a target, or draw oscilloscopes, spectra, points, lines, rectangles and quads.
 * Vertex data is written into Java float arrays and copied into direct native buffers kept as
 * fields. Those buffers are resized only when the needed length changes and are passed to GL as
 * client-side arrays. Everything must run on the thread holding the GL context, each draw needs
 * its shader's load step done first, and Close frees the shaders and framebuffer pool.
 */
package nils.visualisator5000;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import nils.engine5000.FrameBuffer;
import nils.engine5000.Shader;
import nils.engine5000.ShaderCache;
import nils.engine5000.Texture;

public class BitmapHelperOGL
{
	// OpenGL data
	public static String glVendor 		= null;
	public static String glRenderer 	= null;
	public static String glVersion 		= null;

    /**
     * Bytes per GL_FLOAT; turns float counts into the byte sizes that allocateDirect and the
     * stride arguments need.
     */
    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Byte distance between vertices in the shared textured layout x, y, z, u, v: 5 floats of 4
     * bytes, so 20.
     */
    private static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    /**
     * These offsets are in floats, not bytes, because they are applied with FloatBuffer.position
     * before glVertexAttribPointer; 3 puts the texture coordinates 12 bytes into each 20-byte
     * vertex.
     */
    private static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    private static final int TRIANGLE_VERTICES_DATA_TEX_OFFSET = 3;
    
	// Resource ids
	public static final int AndroidBitmap = 0;
	public static final int StarBitmap = 1;
	public static final int Speaker = 2;
	public static final int RedBall = 3;
	public static final int GreenBall = 4;
	public static final int BlueBall = 5;	
	public static final int SkyBright = 6;
	public static final int SkyDark = 7;
	public static final int Checkerboard = 8;
	public static final int CheckerboardEnvmap = 9;
	public static final int Blocks_A = 10;
	public static final int Blocks_B = 11;
	public static final int Blocks_C = 12;
	public static final int Blocks_D = 13;
	public static final int Blocks_E = 14;
	public static final int Blocks_F = 15;
	public static final int Rainbow = 16;
	public static final int Disc = 17;
	public static final int NexusSpectrumRange = 18;
	/**
	 * Declared out of order; the warped range ids 19 to 25 below fill the gap before it.
	 */
	public static final int DefaultFaceBass = 26;
	
	public static final int NexusSpectrumRangeWarped1 = 19;
	public static final int NexusSpectrumRangeWarped2 = 20;
	public static final int NexusSpectrumRangeWarped3 = 21;
	public static final int NexusSpectrumRangeWarped4 = 22;
	public static final int NexusSpectrumRangeWarped5 = 23;
	public static final int NexusSpectrumRangeWarped6 = 24;
	public static final int NexusSpectrumRangeWarped7 = 25;

    /**
     * Passed as the throw and log flags for uniform and attribute checks. With both false such
     * errors are drained from the GL queue without any report, so later fatal checks do not see
     * them.
     */
    protected boolean m_bShaderErrorsAreFatal = false;
    protected boolean m_bLogShaderErrors = false;
    
	/**
	 * Set on the call that brings m_NextResourceToLoad up to m_NumResourcesToLoad; from then on
	 * LoadNextResource does nothing.
	 */
	protected boolean m_bAllResourcesLoaded = false;
	/**
	 * Next LoadNextResource step; advances by one per call, also for steps that load nothing.
	 */
	protected int m_NextResourceToLoad = 0;
	/**
	 * Step count for the switch in LoadNextResource, covering cases 0 to 49; also the denominator
	 * in GetLoadedPercentage.
	 */
	protected int m_NumResourcesToLoad = 50;	
	
	// Bitmap data for Android logo
	protected Bitmap m_AndroidBitmap;
	/**
	 * GL texture name returned by CreateOpenGLtextureFromBitmap; 0 until its load step has run.
	 * The matching Bitmap field above holds the decoded image only during that step and is
	 * recycled and nulled afterwards.
	 */
	protected int m_AndroidBitmapHandle;
	/**
	 * Width divided by height of the decoded image, e.g. 512 by 256 gives 2.0; returned by
	 * GetTextureAspectRatio.
	 */
	protected float m_AndroidBitmapAspectRatio;

	// Bitmap data for Yellow star
	protected Bitmap m_StarBitmap;

	protected int m_StarBitmapHandle;
	protected float m_StarBitmapAspectRatio;

	// Bitmap data for speaker
	protected Bitmap m_SpeakerBitmap;
	protected int m_SpeakerBitmapHandle;
	protected float m_SpeakerBitmapAspectRatio;

	// Bitmap data for default face bass
	protected Bitmap m_DefaultFaceBassBitmap;
	/**
	 * No step in LoadNextResource assigns this handle or the aspect ratio below, so they keep
	 * their default 0 unless other code sets these protected fields.
	 */
	protected int m_DefaultFaceBassHandle;
	protected float m_DefaultFaceBassAspectRatio;
	
	// Bitmap data for bright sky
	protected Bitmap m_SkyBrightBitmap;
	protected int m_SkyBrightBitmapHandle;
	protected float m_SkyBrightBitmapAspectRatio;

	// Bitmap data for dark sky
	protected Bitmap m_SkyDarkBitmap;
	protected int m_SkyDarkBitmapHandle;
	protected float m_SkyDarkBitmapAspectRatio;

	// Bitmap data for red ball
	protected Bitmap m_RedBallBitmap;
	protected int m_RedBallBitmapHandle;

	// Bitmap data for green ball
	protected Bitmap m_GreenBallBitmap;
	protected int m_GreenBallBitmapHandle;

	// Bitmap data for blue ball
	protected Bitmap m_BlueBallBitmap;
	protected int m_BlueBallBitmapHandle;
	
	// Bitmap data for rainbow
	protected Bitmap m_RainbowBitmap;
	protected int m_RainbowBitmapHandle;

	// Bitmap data for disc
	protected int m_DiscBitmapHandle;
	
	// Color map for the frequency spectrum
	protected Bitmap m_SpectrumRangeMap1;
	
	// Nexus spectrum range bitmap
	protected Bitmap m_NexusSpectrumRangeBitmap;
	/**
	 * The bitmap field above is also used as a temporary holder for the seven warped variants in
	 * steps 43 to 49, each recycled and nulled once uploaded.
	 */
	protected int m_NexusSpectrumRangeHandle;
	
	// Warped Nexus spectrum range bitmap
	protected int m_NexusSpectrumRangeWarped1Handle;
	protected int m_NexusSpectrumRangeWarped2Handle;
	protected int m_NexusSpectrumRangeWarped3Handle;
	protected int m_NexusSpectrumRangeWarped4Handle;
	protected int m_NexusSpectrumRangeWarped5Handle;
	protected int m_NexusSpectrumRangeWarped6Handle;
	protected int m_NexusSpectrumRangeWarped7Handle;	
	
	// Checkerboard texture
	protected Texture m_CheckerboardTexture;
	/**
	 * Texture objects, unlike the int handles, are built with Texture.Create or CreateMipmapped in
	 * LoadNextResource and handed out by GetTexture.
	 */
	protected Texture m_CheckerboardEnvmapTexture;

	// Block textures
	protected Texture m_BlockATexture;
	protected Texture m_BlockBTexture;
	protected Texture m_BlockCTexture;
	protected Texture m_BlockDTexture;
	protected Texture m_BlockETexture;
	protected Texture m_BlockFTexture;
	
	// Perlin noise permutation texture
	protected int m_PermTextureHandle;
	
	// Shared shader between draw-calls
	protected Shader m_TextureBlitShader = null;
	/**
	 * Each shader field is null until its LoadNextResource step, so a drawing method called before
	 * that step throws NullPointerException at get_program.
	 */
	protected Shader m_ColoredPointShader = null;
	protected Shader m_WarpShader = null;
	protected Shader m_TwoByTwoBlurShader = null;
	protected Shader m_ThreeByThreeBlurShader = null;
	protected Shader m_CrossfadeShader = null;
	protected Shader m_ScrollShader = null;
	protected Shader m_GrayscaleShader = null;
	protected Shader m_BumpMapShader = null;
	protected Shader m_PlasmaShader = null;
	protected Shader m_ColorMaskShader = null;
	protected Shader m_IndivColoredPointShader = null;
	protected Shader m_ZoomrotateShader = null;
	protected Shader m_DarkenShaderRGB = null;
	/**
	 * LoadNextResource sets this to null at step 14, which is what perlinShaderSupported reports;
	 * DrawPerlin needs it non-null.
	 */
	protected Shader m_PerlinShader = null;
	protected Shader m_EnvMapShader = null;
	protected Shader m_TextureLambertShader = null;
	protected Shader m_VertexColorsLambertShader = null;
	protected Shader m_VertexColorsShader = null;
	protected Shader m_CustomWireframeShader = null;
	protected Shader m_FreeWarpShader = null;
	
	// Our vertex buffer for the textured quad
	final float[] _quadv = {
			-1, -1, 0,		0, 0,
			-1,  1, 0,		0, 1,
			1,   1, 0,		1, 1,
			1,  -1, 0,		1, 0
	};
	
	/**
	 * Draws the quad in _quadv as two triangles, 0-1-2 and 2-3-0, sharing the diagonal from vertex
	 * 0 to vertex 2. _quadv's corners are the clip-space square from -1 to 1 with texture
	 * coordinates 0 to 1, so it covers the whole viewport. The custom quads reuse these indices,
	 * so their four vertices must be listed in order around the quad.
	 */
	final short[] _quadi = {
			0,1,2,
			2,3,0
	};

	/**
	 * Native copies of _quadv and _quadi; GL reads client-side arrays from each buffer's current
	 * position at draw time, so they are direct and in native byte order.
	 */
	private FloatBuffer _qvb;
	private ShortBuffer _qib;

	// Buffer arrays for custom-sized textured quads
	private float[] m_TexturedQuad_VertexBufferJava;
	/**
	 * Scratch vertex storage for the custom textured quads: 4 vertices of 5 floats, rewritten by
	 * every call and shared by RenderTexturedQuad_CustomSize and the CustomUV variant.
	 */
	private FloatBuffer m_TexturedQuad_VertexBufferNative;
	
	/**
	 * Scratch storage for both Gouraud quad methods: 4 vertices of x, y, z, r, g, b, giving 24
	 * floats and a 24-byte stride.
	 */
	private float[] m_GouraudQuad_VertexBufferJava;
	private FloatBuffer m_GouraudQuad_VertexBufferNative;
	
	// Framebuffer pool
	public FrameBufferPool m_fbPool;

	/**
	 * Passed to every Shader constructor in LoadNextResource.
	 */
	public ShaderCache m_ShaderCache;
	
	/**
	 * Source of the resources read by BitmapFactory.decodeResource and by Shader loading.
	 */
	protected Context m_Context;

	// Is this Nvidia Tegra
	protected boolean m_bIsTegra = false;
	
	/**
	 * Must be called with a GL context current on this thread, since glGetString runs first; the
	 * three GL strings are stored in static fields shared by all instances.
	 */
	public BitmapHelperOGL(Context context)
	{
		glVendor 	= GLES20.glGetString(GLES20.GL_VENDOR);
		glRenderer 	= GLES20.glGetString(GLES20.GL_RENDERER);
		glVersion 	= GLES20.glGetString(GLES20.GL_VERSION);

		Log.i("Visualisator5000", String.format("OpenGL info: Vendor: '%s', Renderer: '%s', Version: '%s'", glVendor, glRenderer, glVersion));
		
		// Exact, case-sensitive match on both strings; any other vendor or renderer text leaves
		// the flag false.
		if(glVendor.equals("NVIDIA Corporation") && glRenderer.equals("NVIDIA Tegra"))
		{
			m_bIsTegra = true;
		}
		else
		{
			m_bIsTegra = false;
		}
		
		m_Context = context;
		
		m_ShaderCache = new ShaderCache();
		
        // Put our textured quad vertex data into a native buffer
		_qvb = ByteBuffer.allocateDirect(_quadv.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_qvb.put(_quadv);
		// put leaves the position at the end of the data; rewinding to 0 makes GL read from the
		// first vertex.
		_qvb.position(0);
		
		// Each index is a 2-byte short, so the 6 indices take 12 bytes.
		_qib = ByteBuffer.allocateDirect(_quadi.length * 2 /* short */).order(ByteOrder.nativeOrder()).asShortBuffer();
		_qib.put(_quadi);
		_qib.position(0);
		
		// Allocate the arrays for custom-sized quads
		m_TexturedQuad_VertexBufferJava = new float[5 * 4];		
		// Allocated once here and refilled per call, so the custom quads do not allocate while
		// drawing.
		m_TexturedQuad_VertexBufferNative = ByteBuffer.allocateDirect(m_TexturedQuad_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		
		m_GouraudQuad_VertexBufferJava = new float[6 * 4];		
		m_GouraudQuad_VertexBufferNative = ByteBuffer.allocateDirect(m_GouraudQuad_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		
		// Public so callers can borrow framebuffers; closed in FreeOpenGLHandles.
		m_fbPool = new FrameBufferPool();
	}
	
	// Free our OpenGL resources
    private void FreeOpenGLHandles()
    {
        // Each shader is freed only if its load step has run; null fields are skipped, so this
        // works after a partial load.
        if (m_TextureBlitShader != null)
            m_TextureBlitShader.FreeOpenGLHandles();
        if (m_ColoredPointShader != null)
        	m_ColoredPointShader.FreeOpenGLHandles();
        if (m_WarpShader != null)
        	m_WarpShader.FreeOpenGLHandles();
        if (m_TwoByTwoBlurShader != null)
        	m_TwoByTwoBlurShader.FreeOpenGLHandles();
        if (m_CrossfadeShader != null)
        	m_CrossfadeShader.FreeOpenGLHandles();
        if (m_ScrollShader != null)
        	m_ScrollShader.FreeOpenGLHandles();
        if (m_GrayscaleShader != null)
        	m_GrayscaleShader.FreeOpenGLHandles();
        if (m_BumpMapShader != null)
        	m_BumpMapShader.FreeOpenGLHandles();
        if (m_PlasmaShader != null)
        	m_PlasmaShader.FreeOpenGLHandles();  
        if (m_ColorMaskShader != null)
        	m_ColorMaskShader.FreeOpenGLHandles();       	
        if (m_IndivColoredPointShader != null)
        	m_IndivColoredPointShader.FreeOpenGLHandles();      	        
        if (m_ThreeByThreeBlurShader != null)
        	m_ThreeByThreeBlurShader.FreeOpenGLHandles();                       
        if (m_ZoomrotateShader != null)
        	m_ZoomrotateShader.FreeOpenGLHandles();
        if (m_DarkenShaderRGB != null)
        	m_DarkenShaderRGB.FreeOpenGLHandles();
        if (m_PerlinShader != null)
        	m_PerlinShader.FreeOpenGLHandles();
        if (m_EnvMapShader != null)
        	m_EnvMapShader.FreeOpenGLHandles();              	        	
        if (m_TextureLambertShader != null)
        	m_TextureLambertShader.FreeOpenGLHandles();         
        if (m_VertexColorsLambertShader != null)
        	m_VertexColorsLambertShader.FreeOpenGLHandles();         
        if (m_VertexColorsShader != null)
        	m_VertexColorsShader.FreeOpenGLHandles();                   
        if (m_CustomWireframeShader != null)
        	m_CustomWireframeShader.FreeOpenGLHandles();
        if (m_FreeWarpShader != null)
        	m_FreeWarpShader.FreeOpenGLHandles();        	
      	
        m_fbPool.close();
        
        // Get GL errors until there aren't any so we lower GL error count to 0
        int glError = 0;
        // Reads at most 10 queued GL errors: the loop stops at the first GL_NO_ERROR or after 10
        // reads, whichever comes first.
        int counter = 10;
        
        do
        {
        	glError = GLES20.glGetError();
        	counter--;
        }
        while(glError != GLES20.GL_NO_ERROR && counter > 0);
    }    
    
	/**
	 * Reads queued GL errors until GL_NO_ERROR. With bLogError set, each error is logged with the
	 * op label. With bGiveError set, the first error throws right after being logged, and any
	 * further errors stay queued for the next check. With both flags false, the errors are just
	 * consumed.
	 */
	public static void checkGlError(String op, boolean bGiveError, boolean bLogError)
	{
		int error;
		
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
		{
			if(bLogError)
				Log.e("Visualisator5000", op + ": glError " + error);
			
			if(bGiveError)
				throw new RuntimeException(op + ": glError " + error);
		}
	}
	
	/**
	 * Draws the framebuffer's texture over the current viewport of whatever target is bound; it
	 * sets neither viewport nor render target and leaves the blit program in use.
	 */
	public void DrawTextureFullScreen(FrameBuffer framebuffer)
	{
		Shader textureBlitShader = m_TextureBlitShader;

		int shaderProgram = textureBlitShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
		framebuffer.BindAsTexture();
		
		// The sampler is pointed at texture unit 0, where the framebuffer was just bound, and
		// mulColor is set to all ones.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", true, true);	
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad(shaderProgram);
	}

	/**
	 * Same as the framebuffer version but binds a raw GL texture name; a handle of 0 binds no
	 * texture.
	 */
	public void DrawTextureFullScreen(int textureHandle)
	{
		Shader textureBlitShader = m_TextureBlitShader;

		int shaderProgram = textureBlitShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);

		// Bind our texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle); checkGlError("glBindTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", true, true);	
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		// Go render textured quad
		RenderTexturedQuad(shaderProgram);
	}

	/**
	 * Draws the full-screen quad with whatever program the caller has made current, with its
	 * textures and uniforms already set; attribute locations are looked up by name on every call.
	 */
	public void RenderTexturedQuad(int shaderProgram)
	{
		// Need to do this every time!
		checkGlError("Before RenderTexturedQuad", true, true);
		
		// One native buffer feeds both attributes: from position 0 for the 3 position floats, then
		// from position 3 for the 2 texture floats, each with the 20-byte stride, so GL reads the
		// interleaved layout.
		_qvb.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aPosition"), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, _qvb); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		_qvb.position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "textureCoord"), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, _qvb); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "textureCoord")); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// Six unsigned-short indices give two triangles; an error here always throws.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, _quadi.length, GLES20.GL_UNSIGNED_SHORT, _qib); checkGlError("glDrawElements", true, true);
	}
		
	/**
	 * Fills the axis-aligned rectangle from (x1,y1) to (x2,y2) in clip space with one RGB colour
	 * per corner, interpolated by GL. Corners go (x1,y1), (x2,y1), (x2,y2), (x1,y2), so color0 to
	 * color3 follow that order. Each colour array needs at least 3 entries, and only 3 are read.
	 */
	public void RenderGouraudQuad(float x1, float y1, float x2, float y2, float[] color0, float[] color1, float[] color2, float[] color3)
	{
		// Setup the vertex/color data
		m_GouraudQuad_VertexBufferJava[0] = x1;
		m_GouraudQuad_VertexBufferJava[1] = y1;
		m_GouraudQuad_VertexBufferJava[2] = 0;
		m_GouraudQuad_VertexBufferJava[3] = color0[0];
		m_GouraudQuad_VertexBufferJava[4] = color0[1];
		m_GouraudQuad_VertexBufferJava[5] = color0[2];
		
		m_GouraudQuad_VertexBufferJava[6] = x2;
		m_GouraudQuad_VertexBufferJava[7] = y1;
		m_GouraudQuad_VertexBufferJava[8] = 0;
		m_GouraudQuad_VertexBufferJava[9] = color1[0];
		m_GouraudQuad_VertexBufferJava[10] = color1[1];
		m_GouraudQuad_VertexBufferJava[11] = color1[2];
		
		m_GouraudQuad_VertexBufferJava[12] = x2;
		m_GouraudQuad_VertexBufferJava[13] = y2;
		m_GouraudQuad_VertexBufferJava[14] = 0;
		m_GouraudQuad_VertexBufferJava[15] = color2[0];
		m_GouraudQuad_VertexBufferJava[16] = color2[1];
		m_GouraudQuad_VertexBufferJava[17] = color2[2];		
		
		m_GouraudQuad_VertexBufferJava[18] = x1;
		m_GouraudQuad_VertexBufferJava[19] = y2;
		m_GouraudQuad_VertexBufferJava[20] = 0;
		m_GouraudQuad_VertexBufferJava[21] = color3[0];
		m_GouraudQuad_VertexBufferJava[22] = color3[1];
		m_GouraudQuad_VertexBufferJava[23] = color3[2];		
		
		// Rewinds before put because both Gouraud methods leave this buffer at position 3 after
		// binding the colour attribute.
		m_GouraudQuad_VertexBufferNative.position(0);
		m_GouraudQuad_VertexBufferNative.put(m_GouraudQuad_VertexBufferJava);
		m_GouraudQuad_VertexBufferNative.position(0);

		// Go apply the shader that can draw Gouraud shaded quads
		Shader gouraudShader = m_IndivColoredPointShader;

		// Uses the per-vertex colour shader, which is loaded at step 10.
		int shaderProgram = gouraudShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);		
		
		checkGlError("Before RenderTexturedQuad", true, true);
		
		// Bind vertices and color
		m_GouraudQuad_VertexBufferNative.position(0);
		// 24 is the byte stride of six floats per vertex; the colour attribute below reads from
		// float 3, 12 bytes in.
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aPosition"), 3, GLES20.GL_FLOAT, false, 24, m_GouraudQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		m_GouraudQuad_VertexBufferNative.position(3);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aColor"), 3, GLES20.GL_FLOAT, false, 24, m_GouraudQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aColor")); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, _quadi.length, GLES20.GL_UNSIGNED_SHORT, _qib); checkGlError("glDrawElements", true, true);
		
		// Releases the program afterwards, unlike the full-screen blit helpers.
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}
	
	/**
	 * Draws a quad from (x1,y1) to (x2,y2) with the program the caller has made current. Texture v
	 * is 1 at y1 and 0 at y2, so the image is flipped vertically compared with RenderTexturedQuad,
	 * whose v is 0 at y = -1. Texture u runs from 0 at x1 to 1 at x2.
	 */
	public void RenderTexturedQuad_CustomSize(int shaderProgram, float x1, float y1, float x2, float y2)
	{
		// Setup the vertex/UV data
		m_TexturedQuad_VertexBufferJava[0] = x1;
		m_TexturedQuad_VertexBufferJava[1] = y1;
		m_TexturedQuad_VertexBufferJava[2] = 0;
		m_TexturedQuad_VertexBufferJava[3] = 0;
		m_TexturedQuad_VertexBufferJava[4] = 1 - 0;
		
		m_TexturedQuad_VertexBufferJava[5] = x2;
		m_TexturedQuad_VertexBufferJava[6] = y1;
		m_TexturedQuad_VertexBufferJava[7] = 0;
		m_TexturedQuad_VertexBufferJava[8] = 1;
		m_TexturedQuad_VertexBufferJava[9] = 1 - 0;
		
		m_TexturedQuad_VertexBufferJava[10] = x2;
		m_TexturedQuad_VertexBufferJava[11] = y2;
		m_TexturedQuad_VertexBufferJava[12] = 0;
		m_TexturedQuad_VertexBufferJava[13] = 1;
		m_TexturedQuad_VertexBufferJava[14] = 1 - 1;
		
		m_TexturedQuad_VertexBufferJava[15] = x1;
		m_TexturedQuad_VertexBufferJava[16] = y2;
		m_TexturedQuad_VertexBufferJava[17] = 0;
		m_TexturedQuad_VertexBufferJava[18] = 0;
		m_TexturedQuad_VertexBufferJava[19] = 1 - 1;
		
		// Upload to native buffers
		m_TexturedQuad_VertexBufferNative.position(0);
		m_TexturedQuad_VertexBufferNative.put(m_TexturedQuad_VertexBufferJava);
		m_TexturedQuad_VertexBufferNative.position(0);		
		
		// Need to do this every time!
		checkGlError("Before RenderTexturedQuad", true, true);
		
		m_TexturedQuad_VertexBufferNative.position(0);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aPosition"), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_TexturedQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		// This leaves the buffer at float 3 after the call; both custom quad methods rewind before
		// their next put.
		m_TexturedQuad_VertexBufferNative.position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "textureCoord"), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_TexturedQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "textureCoord")); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// We're passing triangles!
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, _quadi.length, GLES20.GL_UNSIGNED_SHORT, _qib); checkGlError("glDrawElements", true, true);
	}	
	
	/**
	 * Draws a texture onto an arbitrary quad given by four corners, each with its own z and
	 * texture coordinates. The corners form triangles 1-2-3 and 3-4-1, so they must go around the
	 * quad in order. This method sets the blit program, texture unit 0 and mulColor itself. It
	 * shares its vertex array with RenderTexturedQuad_CustomSize.
	 */
	public void RenderTexturedQuad_FullyCustomSize_CustomUV(int textureHandle, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4,
			float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4)
	{
		// Macro start
		Shader textureBlitShader = m_TextureBlitShader;

		int shaderProgram = textureBlitShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle); checkGlError("glBindTexture", true, true);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", true, true);	
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		// Macro end
		
		// Setup vertex data
		m_TexturedQuad_VertexBufferJava[0] = x1;
		m_TexturedQuad_VertexBufferJava[1] = y1;
		m_TexturedQuad_VertexBufferJava[2] = z1;
		m_TexturedQuad_VertexBufferJava[3] = u1;
		m_TexturedQuad_VertexBufferJava[4] = v1;
		
		m_TexturedQuad_VertexBufferJava[5] = x2;
		m_TexturedQuad_VertexBufferJava[6] = y2;
		m_TexturedQuad_VertexBufferJava[7] = z2;
		m_TexturedQuad_VertexBufferJava[8] = u2;
		m_TexturedQuad_VertexBufferJava[9] = v2;
		
		m_TexturedQuad_VertexBufferJava[10] = x3;
		m_TexturedQuad_VertexBufferJava[11] = y3;
		m_TexturedQuad_VertexBufferJava[12] = z3;
		m_TexturedQuad_VertexBufferJava[13] = u3;
		m_TexturedQuad_VertexBufferJava[14] = v3;
		
		m_TexturedQuad_VertexBufferJava[15] = x4;
		m_TexturedQuad_VertexBufferJava[16] = y4;
		m_TexturedQuad_VertexBufferJava[17] = z4;
		m_TexturedQuad_VertexBufferJava[18] = u4;
		m_TexturedQuad_VertexBufferJava[19] = v4;
		
		m_TexturedQuad_VertexBufferNative.position(0);
		m_TexturedQuad_VertexBufferNative.put(m_TexturedQuad_VertexBufferJava);
		m_TexturedQuad_VertexBufferNative.position(0);		
		
		// Need to do this every time!
		checkGlError("Before RenderTexturedQuad", true, true);
		
		m_TexturedQuad_VertexBufferNative.position(0);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aPosition"), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_TexturedQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		m_TexturedQuad_VertexBufferNative.position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "textureCoord"), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_TexturedQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "textureCoord")); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// We're passing triangles!
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, _quadi.length, GLES20.GL_UNSIGNED_SHORT, _qib); checkGlError("glDrawElements", true, true);
	}	
	
	/**
	 * Shared by DrawSimpleOscilloscope and DrawHorizOsc: one vertex of 3 floats per sample.
	 */
	private float[] m_SimpleOsc_Points_VertexBufferJava = null;
	/**
	 * Shared by DrawFatHorizOsc, DrawFatTexturedHorizCurvedOsc and DrawFrequencySpectrum2, which
	 * store 6 or 10 floats per sample or column, so switching between them reallocates it whenever
	 * the length no longer matches.
	 */
	private float[] m_SimpleOsc_VLines_VertexBufferJava = null;
	
	private FloatBuffer m_SimpleOsc_Points_VertexBufferNative = null;
	private FloatBuffer m_SimpleOsc_VLines_VertexBufferNative = null;
	
	/**
	 * Draws one sample per pixel column, centred horizontally: first a bar from each sample to y =
	 * 0 in barColor, then a point at each sample in dotColor. It draws into the currently bound
	 * framebuffer and viewport; framebuf only supplies the width and height used for scaling.
	 */
	public void DrawSimpleOscilloscope(FrameBuffer framebuf, float[] dotColor, float[] barColor, short[] waveData, float pointSize)
	{
		int numPointsToDraw = waveData.length;
		
		// At most one sample per pixel column; samples past the width at the end of waveData are
		// ignored.
		if(numPointsToDraw > framebuf.GetWidth())
			numPointsToDraw = framebuf.GetWidth();
				
		// The point and bar buffers are created together and replaced together whenever either
		// does not fit the sample count, since other methods resize the bar buffer alone. The old
		// arrays are discarded, not reused.
		if(m_SimpleOsc_Points_VertexBufferJava == null)
		{
			// Go allocate the vertex buffer
			m_SimpleOsc_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
			m_SimpleOsc_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();

			// Twice the vertices of the point array: 2 per bar.
			m_SimpleOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 3 * 2];		
			m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();			
		}
		else
		{
			if(m_SimpleOsc_Points_VertexBufferJava.length != numPointsToDraw * 3 || m_SimpleOsc_VLines_VertexBufferJava == null || m_SimpleOsc_VLines_VertexBufferJava.length != numPointsToDraw * 3 * 2)
			{
				m_SimpleOsc_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
				m_SimpleOsc_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();

				m_SimpleOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 3 * 2];		
				m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

		// One sample can go from 32767 to -32768
		final float sampleMultiplier = 3.0520372e-05f * framebuf.GetHeight() / 3.0f;
		// Together with sampleMultiplier this maps a sample to a pixel row. At height 300 the
		// multiplier is 3.0520372e-05 * 100 = 0.003052, so sample 32767 gives about 100 + 150 =
		// 250 and y = 2 * 250 / 300 - 1 = 0.667. A full-scale sample reaches a third of the height
		// from the centre, and sample 0 sits at y = 0.
		final float sampleAdder = framebuf.GetHeight() / 2.0f;
		// Half of the unused width, centring the trace: 400 samples on a 480-wide buffer start 40
		// pixels in, so sample 0 lands at x = 2 * 40 / 480 - 1 = -0.833.
		final float targetXadder = (framebuf.GetWidth() - numPointsToDraw) / 2.0f;

		for(int x=0; x<numPointsToDraw; x++)
		{
			// Divides by the full width, so the last column of a full-width trace ends one pixel
			// short of +1.
			float xCoord = 2.0f * ((x+targetXadder) / (float)framebuf.GetWidth()) - 1.0f;
			float yCoord = 2.0f * ((((float)waveData[x] * sampleMultiplier) + sampleAdder) / (float)framebuf.GetHeight()) - 1.0f;

			m_SimpleOsc_Points_VertexBufferJava[x * 3 + 0] = xCoord;
			m_SimpleOsc_Points_VertexBufferJava[x * 3 + 1] = yCoord;
			m_SimpleOsc_Points_VertexBufferJava[x * 3 + 2] = 0.0f;
			
			// Two vertices per sample for GL_LINES: the sample point and the same x at y = 0.
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 0] = xCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 1] = yCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 2] = 0.0f;
			
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 3] = xCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 4] = 0.0f;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 5] = 0.0f;			
		}

		// Upload to the native buffer
		m_SimpleOsc_Points_VertexBufferNative.put(m_SimpleOsc_Points_VertexBufferJava);
		// The put above starts at the buffer's current position, which is 0 only because every
		// user of this buffer rewinds after its upload.
		m_SimpleOsc_Points_VertexBufferNative.position(0);

		m_SimpleOsc_VLines_VertexBufferNative.put(m_SimpleOsc_VLines_VertexBufferJava);
		m_SimpleOsc_VLines_VertexBufferNative.position(0);
		
		// Draw the lines
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		// Bars and points use the same shader and point size; only the aColor uniform differs
		// between the two passes.
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), barColor[0], barColor[1], barColor[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		// Stride 0 means tightly packed 3-float positions.
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_SimpleOsc_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// numPointsToDraw * 2 vertices make numPointsToDraw separate segments.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, numPointsToDraw * 2); checkGlError("glDrawArrays", true, true);
		
		// The program is released and made current again, so the point pass sets its own uniforms.
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		// Draw the points
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), dotColor[0], dotColor[1], dotColor[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_SimpleOsc_Points_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, numPointsToDraw); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}
	
	/**
	 * Frees every loaded shader and closes the framebuffer pool through FreeOpenGLHandles.
	 */
	public void Close()
	{
		// Free OpenGL resources
		FreeOpenGLHandles();
	}
	
	/**
	 * Renders prevFrame through the warp shader into targetBuffer, with warpMap passed unchanged
	 * as the warpNumber uniform. prevFrame and targetBuffer need to be different framebuffers,
	 * since one is sampled while the other is written. The viewport is set to the target size
	 * first so the full-screen quad covers it.
	 */
	public void Warp(FrameBuffer prevFrame, FrameBuffer targetBuffer, int warpMap)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		// Binding the target before the draw makes RenderTexturedQuad write into it;
		// StopRenderingToMe at the end pairs with this call.
		targetBuffer.StartRenderingToMe(); checkGlError("targetBuffer.StartRenderingToMe", true, true);
		
		Shader warpShader = m_WarpShader;
		
		int shaderProgram = warpShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);

		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0);
		// The sampler assignment above has no check of its own; any error from it surfaces in this
		// fatal check.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "warpNumber"), warpMap); checkGlError("glUniform1i", true, true);

		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe(); checkGlError("StopRenderingToMe", true, true);
	}
	
	/**
	 * Copies srcBuffer into dstBuffer at dstBuffer's size through the blit shader; a source of
	 * another size is stretched to fill the target.
	 */
	public void CopyBuffer(FrameBuffer srcBuffer, FrameBuffer dstBuffer)
	{		
		GLES20.glViewport(0, 0, dstBuffer.GetWidth(), dstBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		dstBuffer.StartRenderingToMe();
		
		Shader textureBlitShader = m_TextureBlitShader;
		
		int shaderProgram = textureBlitShader.get_program();

		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		srcBuffer.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		dstBuffer.StopRenderingToMe();
	}	
		
	/**
	 * Darkens R, G and B by the same factor, with the alpha factor and both UV scales fixed at 1.
	 */
	public void DarkenByFactor(FrameBuffer prevFrame, FrameBuffer targetBuffer, float colorMult)
	{
		DarkenByFactorRGBAScaled(prevFrame, targetBuffer, colorMult, colorMult, colorMult, 1.0f, 1.0f, 1.0f);
	}
	
	/**
	 * Same darkening with the shader's UV scale uniforms taken from xScale and yScale.
	 */
	public void DarkenByFactorScaled(FrameBuffer prevFrame, FrameBuffer targetBuffer, float colorMult, float xScale, float yScale)
	{
		DarkenByFactorRGBAScaled(prevFrame, targetBuffer, colorMult, colorMult, colorMult, 1.0f, xScale, yScale);
	}
	
	/**
	 * Core of the darken family: draws prevFrame into targetBuffer through the RGB darken shader
	 * with one factor per channel plus alpha and two UV scales. The shader comes from step 13,
	 * which is the only shader built on the scaled-UV vertex source.
	 */
	public void DarkenByFactorRGBAScaled(FrameBuffer prevFrame, FrameBuffer targetBuffer, float colorMultR, float colorMultG, float colorMultB, float colorMultA, float xScale, float yScale)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader darkenShader = m_DarkenShaderRGB;
		
		int shaderProgram = darkenShader.get_program();

		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		// Factors go to the shader as they are; nothing here clamps them.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "darkenFactorR"), colorMultR); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "darkenFactorG"), colorMultG); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "darkenFactorB"), colorMultB); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "darkenFactorA"), colorMultA); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "UVscaleX"), xScale); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "UVscaleY"), yScale); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe(); checkGlError("StopRenderingToMe", true, true);
	}	
	
	public void DarkenByFactorRGB(FrameBuffer prevFrame, FrameBuffer targetBuffer, float colorMultR, float colorMultG, float colorMultB)
	{
		DarkenByFactorRGBAScaled(prevFrame, targetBuffer, colorMultR, colorMultG, colorMultB, 1.0f, 1.0f, 1.0f);
	}	
	
	/**
	 * Blurs prevFrame into targetBuffer with the 2x2 box shader. pixelSize is one texel in UV
	 * units taken from the target, e.g. 1/480 = 0.00208 across a 480-wide target.
	 */
	public void BoxBlurTwoByTwo(FrameBuffer prevFrame, FrameBuffer targetBuffer)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader twoByTwoBlurShader = m_TwoByTwoBlurShader;
		
		int shaderProgram = twoByTwoBlurShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glUniform2f(GLES20.glGetUniformLocation(shaderProgram, "pixelSize"), 1.0f / targetBuffer.GetWidth(), 1.0f / targetBuffer.GetHeight()); checkGlError("glUniform2f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
		
		checkGlError("StopRenderingToMe", true, true);
	}		

	/**
	 * Resized to 3 floats per drawn point whenever the point count changes.
	 */
	private float[] m_CircularOsc_Points_VertexBufferJava = null;
	private FloatBuffer m_CircularOsc_Points_VertexBufferNative = null;
	
	/**
	 * Draws the first length/4 samples as round points on a circle that each sample pushes outward
	 * or inward. With length below 4 the count is 0 and nothing is drawn. Draws into the bound
	 * framebuffer without setting the viewport or target.
	 */
	public void DrawCircularOscilloscope(FrameBuffer framebuf, float[] dotColor, short[] waveData, int length, float pointSize, float midRadius, float radiusRange)
	{
		int numPointsToDraw = length/4;
		
		if(m_CircularOsc_Points_VertexBufferJava == null)
		{
			// Go allocate the vertex buffer
			m_CircularOsc_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
			m_CircularOsc_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_CircularOsc_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		}
		else
		{
			if(m_CircularOsc_Points_VertexBufferJava.length != numPointsToDraw * 3)
			{
				m_CircularOsc_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
				m_CircularOsc_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_CircularOsc_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

		// Fill the array we need to draw
	
		// One sample can go from 32767 to -32768
		float angle = 0;
		// Spreads one full turn over the points: 256 points step by 2π/256 ≈ 0.0245 radians.
		float angleIncrement = 2.0f * 3.141592653589f / (float)numPointsToDraw;
		// Scales a sample to a radius offset: 32767 * 3.051851e-05 ≈ 1.0, so a full-scale sample
		// moves the radius by about radiusRange. With radiusRange 0.2 and midRadius 0.5, sample
		// 16384 gives 0.5 * 0.2 + 0.5 = 0.6.
		final float radiusMultiplier = 3.051851e-05f * radiusRange;
		final float aspectRatioCorrectionX = (float)framebuf.GetWidth() / (float)framebuf.GetHeight();
		final float aspectRatioCorrectionY = (float)framebuf.GetHeight() / (float)framebuf.GetWidth();
		
		float aspectRatioCorrectionX2 = aspectRatioCorrectionX;
		float aspectRatioCorrectionY2 = aspectRatioCorrectionY;
		
		// Only the longer axis is divided by its ratio so the circle stays round: on an 800x480
		// buffer x is divided by 1.667, making one clip unit on x span 240 pixels, like y.
		if(framebuf.GetWidth() > framebuf.GetHeight())
		{
			aspectRatioCorrectionX2 = aspectRatioCorrectionX;
			aspectRatioCorrectionY2 = 1.0f;
		}
		else
		{
			aspectRatioCorrectionX2 = 1.0f;
			aspectRatioCorrectionY2 = aspectRatioCorrectionY;			
		}
				
		for(int i=0; i<numPointsToDraw; i++)
		{
			float radius = (float)waveData[i] * radiusMultiplier + midRadius;
			
			float xCoord = (float)Math.sin(angle) * radius / aspectRatioCorrectionX2;
			float yCoord = (float)Math.cos(angle) * radius / aspectRatioCorrectionY2;

			m_CircularOsc_Points_VertexBufferJava[i * 3 + 0] = xCoord;
			// Negating y puts angle 0 at the bottom centre (sin 0 = 0, cos 0 = 1); as the angle
			// grows the points move right and then up, so the trace runs counter-clockwise.
			m_CircularOsc_Points_VertexBufferJava[i * 3 + 1] = -yCoord;
			m_CircularOsc_Points_VertexBufferJava[i * 3 + 2] = 0.0f;
			
			angle += angleIncrement;
		}
		
		// Upload to the native buffer
		m_CircularOsc_Points_VertexBufferNative.put(m_CircularOsc_Points_VertexBufferJava);
		m_CircularOsc_Points_VertexBufferNative.position(0);

		// Go apply
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), dotColor[0], dotColor[1], dotColor[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		// Asks the shader for round points (1), unlike the straight-line traces, which pass 0.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 1); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_CircularOsc_Points_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// Tightly packed positions, one vertex per point.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, numPointsToDraw); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}
	
	// Our quick and lazy random numbers
	private Random m_Random = new Random();
	
	/**
	 * Resized whenever numPointsToDraw differs from the previous call.
	 */
	private float[] m_Random_Points_VertexBufferJava = null;
	private FloatBuffer m_Random_Points_VertexBufferNative = null;

	/**
	 * Draws numPointsToDraw round points at uniform random positions over the clip square, into
	 * the bound framebuffer. Depth testing is switched off first and stays off after the call.
	 */
	public void DrawRandomSpots(float[] dotColor, int numPointsToDraw, float pointSize)
	{
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
		if(m_Random_Points_VertexBufferJava == null)
		{
			// Go allocate the vertex buffer
			m_Random_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
			m_Random_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_Random_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		}
		else
		{
			if(m_Random_Points_VertexBufferJava.length != numPointsToDraw * 3)
			{
				m_Random_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
				m_Random_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_Random_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}	
				
		// Fill the array we need to draw
		for(int i=0; i<numPointsToDraw; i++)
		{
			// nextFloat is in [0, 1), so the coordinates fall in [-1, 1).
			float xCoord = m_Random.nextFloat() * 2.0f - 1.0f;
			float yCoord = m_Random.nextFloat() * 2.0f - 1.0f;

			m_Random_Points_VertexBufferJava[i * 3 + 0] = xCoord;
			m_Random_Points_VertexBufferJava[i * 3 + 1] = yCoord;
			m_Random_Points_VertexBufferJava[i * 3 + 2] = 0.0f;
		}
		
		// Upload to the native buffer
		m_Random_Points_VertexBufferNative.put(m_Random_Points_VertexBufferJava);
		m_Random_Points_VertexBufferNative.position(0);

		// Go apply
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), dotColor[0], dotColor[1], dotColor[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 1); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_Random_Points_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, numPointsToDraw); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}	
	
	/**
	 * Blends two framebuffers into targetBuffer through the crossfade shader, with alpha passed as
	 * lerpFactor; framebuffer1 goes on texture unit 0 and framebuffer2 on unit 1.
	 */
	public void CrossFade(FrameBuffer framebuffer1, FrameBuffer framebuffer2, FrameBuffer targetBuffer, float alpha)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader crossfadeShader = m_CrossfadeShader;
		
		int shaderProgram = crossfadeShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		framebuffer1.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1); checkGlError("glActiveTexture", true, true);
		
		framebuffer2.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);		
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture2"), 1); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);	
		
		// Makes unit 0 active again, so later glBindTexture calls that assume unit 0 do not
		// replace framebuffer2 on unit 1.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "lerpFactor"), alpha); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
		
		checkGlError("StopRenderingToMe", true, true);
	}

	/**
	 * Clears the whole targetBuffer to an opaque colour with alpha 1; the clear colour stays set
	 * afterwards for any later glClear.
	 */
	public void FillBuffer(FrameBuffer targetBuffer, float r, float g, float b)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight());
		
		targetBuffer.StartRenderingToMe();
		
		GLES20.glClearColor(r, g, b, 1.0f);
		checkGlError("glClearColor", true, true);
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		checkGlError("glClear", true, true);
		
		targetBuffer.StopRenderingToMe();
	}
	
	/**
	 * Draws prevFrame into targetBuffer through the scroll shader, with numPixels converted to a
	 * UV offset: 4 pixels on a 480-wide target give xoffset = 4/480 = 0.00833.
	 */
	public void SlideLeft(FrameBuffer prevFrame, FrameBuffer targetBuffer, int numPixels)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader scrollShader = m_ScrollShader;
		
		int shaderProgram = scrollShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		// Nearest filtering on prevFrame's texture keeps whole-pixel shifts sharp instead of
		// averaging neighbouring texels; after the draw it is set to LINEAR, whatever it was
		// before.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST); checkGlError("glTexParameteri", true, true);		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST); checkGlError("glTexParameteri", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "xoffset"), (float)numPixels / (float)targetBuffer.GetWidth()); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);		
		
		RenderTexturedQuad(shaderProgram);
		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR); checkGlError("glTexParameteri", true, true);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR); checkGlError("glTexParameteri", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
		
		checkGlError("StopRenderingToMe", true, true);
	}
	
	private float[] m_OneLine_VertexBufferJava = null;
	private FloatBuffer m_OneLine_VertexBufferNative = null;
	
	/**
	 * Draws one clip-space line with the colored point shader into the bound framebuffer; its
	 * vertex array is allocated once with room for exactly two vertices.
	 */
	public void DrawLine(float x1, float y1, float x2, float y2, float[] color, float pointSize)
	{
		if(m_OneLine_VertexBufferJava == null)
		{
			// Go allocate the vertex buffer
			m_OneLine_VertexBufferJava = new float[2*3];		
			m_OneLine_VertexBufferNative = ByteBuffer.allocateDirect(m_OneLine_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		}		
		
		// Fill the array we need to draw
		m_OneLine_VertexBufferJava[0] = x1;
		m_OneLine_VertexBufferJava[1] = y1;
		m_OneLine_VertexBufferJava[2] = 0.0f;
		
		m_OneLine_VertexBufferJava[3] = x2;
		m_OneLine_VertexBufferJava[4] = y2;
		m_OneLine_VertexBufferJava[5] = 0.0f;		
		
		// Upload to the native buffer
		m_OneLine_VertexBufferNative.put(m_OneLine_VertexBufferJava);
		m_OneLine_VertexBufferNative.position(0);

		// Go apply
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), color[0], color[1], color[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_OneLine_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// Two vertices make one GL_LINES segment.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}
	
	/**
	 * Like the point pass of DrawSimpleOscilloscope, with Yoffset added in clip units to every
	 * point, e.g. 0.5 moves the trace up a quarter of the height. It reuses the point array but
	 * not the bar array.
	 */
	public void DrawHorizOsc(FrameBuffer framebuf, short[] waveData, float[] dotColor, float Yoffset, float pointSize)
	{
		int numPointsToDraw = waveData.length;
		
		if(numPointsToDraw > framebuf.GetWidth())
			numPointsToDraw = framebuf.GetWidth();
				
		if(m_SimpleOsc_Points_VertexBufferJava == null)
		{
			// Go allocate the vertex buffer
			m_SimpleOsc_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
			m_SimpleOsc_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		}
		else
		{
			if(m_SimpleOsc_Points_VertexBufferJava.length != numPointsToDraw * 3)
			{
				m_SimpleOsc_Points_VertexBufferJava = new float[numPointsToDraw * 3];		
				m_SimpleOsc_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

		// One sample can go from 32767 to -32768
		final float sampleMultiplier = 3.0520372e-05f * framebuf.GetHeight() / 3.0f;
		final float sampleAdder = framebuf.GetHeight() / 2.0f;
		final float targetXadder = (framebuf.GetWidth() - numPointsToDraw) / 2.0f;

		for(int x=0; x<numPointsToDraw; x++)
		{
			float xCoord = 2.0f * ((x+targetXadder) / (float)framebuf.GetWidth()) - 1.0f;
			float yCoord = 2.0f * ((((float)waveData[x] * sampleMultiplier) + sampleAdder) / (float)framebuf.GetHeight()) - 1.0f;

			m_SimpleOsc_Points_VertexBufferJava[x * 3 + 0] = xCoord;
			m_SimpleOsc_Points_VertexBufferJava[x * 3 + 1] = yCoord+Yoffset;
			m_SimpleOsc_Points_VertexBufferJava[x * 3 + 2] = 0.0f;
		}

		// Upload to the native buffer
		m_SimpleOsc_Points_VertexBufferNative.put(m_SimpleOsc_Points_VertexBufferJava);
		m_SimpleOsc_Points_VertexBufferNative.position(0);

		// Go apply
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), dotColor[0], dotColor[1], dotColor[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_SimpleOsc_Points_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, numPointsToDraw); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}		
	
	private float[] m_LineOsc_VLines_VertexBufferJava = null;
	private FloatBuffer m_LineOsc_VLines_VertexBufferNative = null;

	/**
	 * Joins consecutive samples with line segments instead of drawing points, and binds framebuf
	 * as the render target itself. The viewport is not set, so the caller's viewport applies.
	 */
	public void DrawLineOsc(FrameBuffer framebuf, short[] waveData, float[] dotColor, float Yoffset, float pointSize)
	{
		framebuf.StartRenderingToMe();
		
		int numPointsToDraw = waveData.length;
		
		if(numPointsToDraw > framebuf.GetWidth())
			numPointsToDraw = framebuf.GetWidth();
				
		// 6 floats per sample: the previous point and the current one, each as x, y, z.
		if(m_LineOsc_VLines_VertexBufferJava == null)
		{
			m_LineOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 6];		
			m_LineOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_LineOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();			
		}
		else
		{
			if(m_LineOsc_VLines_VertexBufferJava.length != numPointsToDraw * 6)
			{
				m_LineOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 6];		
				m_LineOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_LineOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

		// One sample can go from 32767 to -32768
		final float sampleMultiplier = 3.0520372e-05f * framebuf.GetHeight() / 3.0f;
		final float sampleAdder = framebuf.GetHeight() / 2.0f;
		final float targetXadder = (framebuf.GetWidth() - numPointsToDraw) / 2.0f;

		// Start of the first segment, at the vertical centre, since 2 * (h/2) / h - 1 = 0, and at
		// the x of sample 0, so the first segment is vertical.
		float prevY = 2.0f * (sampleAdder / (float)framebuf.GetHeight()) - 1.0f;
		// Divides by width - 1, unlike the other traces, so a full-width trace spans exactly -1 to
		// +1: on a 480-wide buffer sample 479 maps to 2 * 479 / 479 - 1 = 1.
		float prevX = 2.0f * (targetXadder / (framebuf.GetWidth()-1.0f)) - 1.0f;
		
		for(int x=0; x<numPointsToDraw; x++)
		{
			float xCoord = 2.0f * ((x+targetXadder) / (framebuf.GetWidth()-1.0f)) - 1.0f;
			float yCoord = 2.0f * ((((float)waveData[x] * sampleMultiplier) + sampleAdder) / (float)framebuf.GetHeight()) - 1.0f;

			// Each segment runs from the previous sample to this one, with Yoffset added to both
			// ends so the whole trace shifts.
			m_LineOsc_VLines_VertexBufferJava[x * 3 * 2 + 0] = prevX;
			m_LineOsc_VLines_VertexBufferJava[x * 3 * 2 + 1] = prevY+Yoffset;
			m_LineOsc_VLines_VertexBufferJava[x * 3 * 2 + 2] = 0.0f;			
			
			m_LineOsc_VLines_VertexBufferJava[x * 3 * 2 + 3] = xCoord;
			m_LineOsc_VLines_VertexBufferJava[x * 3 * 2 + 4] = yCoord+Yoffset;
			m_LineOsc_VLines_VertexBufferJava[x * 3 * 2 + 5] = 0.0f;
			
			// Kept without Yoffset, which is added only when a vertex is written.
			prevY = yCoord;
			prevX = xCoord;
		}

		// Upload to the native buffer
		m_LineOsc_VLines_VertexBufferNative.put(m_LineOsc_VLines_VertexBufferJava);
		m_LineOsc_VLines_VertexBufferNative.position(0);

		// Go apply
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), dotColor[0], dotColor[1], dotColor[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_LineOsc_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// numPointsToDraw segments of 2 vertices each.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, numPointsToDraw * 2); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		framebuf.StopRenderingToMe();
	}
	
	/**
	 * Draws each sample as a vertical line of height thickness centred on the sample's y, at point
	 * size 1, into the bound framebuffer. thickness is in clip units, so 0.02 on a 480-high buffer
	 * spans 4.8 pixels.
	 */
	public void DrawFatHorizOsc(FrameBuffer framebuf, short[] waveData, float[] dotColor, float thickness)
	{
		int numPointsToDraw = waveData.length;
		
		if(numPointsToDraw > framebuf.GetWidth())
			numPointsToDraw = framebuf.GetWidth();
				
		// Reallocates the shared bar array when it does not hold exactly 6 floats per sample.
		if(m_SimpleOsc_VLines_VertexBufferJava == null)
		{
			m_SimpleOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 3 * 2];		
			m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();			
		}
		else
		{
			if(m_SimpleOsc_VLines_VertexBufferJava.length != numPointsToDraw * 3 * 2)
			{
				m_SimpleOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 3 * 2];		
				m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

		// One sample can go from 32767 to -32768
		final float sampleMultiplier = 3.0520372e-05f * framebuf.GetHeight() / 3.0f;
		final float sampleAdder = framebuf.GetHeight() / 2.0f;
		final float targetXadder = (framebuf.GetWidth() - numPointsToDraw) / 2.0f;

		for(int x=0; x<numPointsToDraw; x++)
		{
			float xCoord = 2.0f * ((x+targetXadder) / (float)framebuf.GetWidth()) - 1.0f;
			float yCoord = 2.0f * ((((float)waveData[x] * sampleMultiplier) + sampleAdder) / (float)framebuf.GetHeight()) - 1.0f;
			
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 0] = xCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 1] = yCoord - thickness / 2.0f;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 2] = 0.0f;
			
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 3] = xCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 4] = thickness / 2.0f + yCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 3 * 2 + 5] = 0.0f;			
		}

		// Upload to the native buffer
		m_SimpleOsc_VLines_VertexBufferNative.put(m_SimpleOsc_VLines_VertexBufferJava);
		m_SimpleOsc_VLines_VertexBufferNative.position(0);

		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), dotColor[0], dotColor[1], dotColor[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), 1.0f); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_SimpleOsc_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, numPointsToDraw * 2); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);		
	}
	
	/**
	 * Draws each sample as a textured vertical line from the sample's y up by thickness, with the
	 * trace bent downward toward both edges. Texture coordinates are (1,1) at the lower end and
	 * (0,0) at the upper end. It uses the blit shader and the given texture, drawing into the
	 * bound framebuffer.
	 */
	public void DrawFatTexturedHorizCurvedOsc(FrameBuffer framebuf, short[] waveData, float thickness, float Yoffset, float amplitude, int textureHandle)
	{
		int numPointsToDraw = waveData.length;
		
		// With more samples than columns it draws width + 1 of them, making targetXadder -0.5: on
		// a 480-wide buffer the lines then run from x = -1.0021 to 0.9979, about half a pixel past
		// the left edge.
		if(numPointsToDraw > framebuf.GetWidth())
			numPointsToDraw = framebuf.GetWidth()+1;
				
		// 10 floats per sample: two vertices of x, y, z, u, v, matching the textured stride used
		// below.
		if(m_SimpleOsc_VLines_VertexBufferJava == null)
		{
			m_SimpleOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 5 * 2];		
			m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();			
		}
		else
		{
			if(m_SimpleOsc_VLines_VertexBufferJava.length != numPointsToDraw * 5 * 2)
			{
				m_SimpleOsc_VLines_VertexBufferJava = new float[numPointsToDraw * 5 * 2];		
				m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

		// One sample can go from 32767 to -32768
		final float sampleMultiplier = 3.0520372e-05f * framebuf.GetHeight() / amplitude;
		final float sampleAdder = framebuf.GetHeight() / 2.0f;
		final float targetXadder = (framebuf.GetWidth() - numPointsToDraw) / 2.0f;

		for(int x=0; x<numPointsToDraw; x++)
		{
			float xCoord = 2.0f * ((x+targetXadder) / (float)framebuf.GetWidth()) - 1.0f;
			// Yoffset is subtracted, so positive values move the trace down.
			float yCoord = 2.0f * ((((float)waveData[x] * sampleMultiplier) + sampleAdder) / (float)framebuf.GetHeight()) - 1.0f - Yoffset;
			
			// Bend the line downwards towards the left and right edges
			float relativeX = 2.0f * x / numPointsToDraw - 1.0f;
			// relativeX runs from -1 at the left to just under +1 at the right. The drop is
			// relativeX squared over 2.5: 0.4 at the edges, 0.1 a quarter of the way in, and 0 in
			// the middle.
			yCoord -= Math.abs(relativeX * relativeX) / 2.5f;
			
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 0] = xCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 1] = yCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 2] = 0.0f; // z
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 3] = 1.0f; // u
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 4] = 1.0f; // v
			
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 5] = xCoord;
			// The upper vertex is thickness above the bent sample point, so each line grows upward
			// from the trace.
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 6] = yCoord + thickness;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 7] = 0.0f;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 8] = 0.0f;			
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 9] = 0.0f;
		}

		// Upload to the native buffer
		m_SimpleOsc_VLines_VertexBufferNative.position(0);
		m_SimpleOsc_VLines_VertexBufferNative.put(m_SimpleOsc_VLines_VertexBufferJava);
		m_SimpleOsc_VLines_VertexBufferNative.position(0);
		
		// Go apply
		Shader textureBlitShader = m_TextureBlitShader;

		int shaderProgram = textureBlitShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);		

		// Bind our texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle); checkGlError("glBindTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// We're going to render in to this vertex array now!
		m_SimpleOsc_VLines_VertexBufferNative.position(0);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aPosition"), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_SimpleOsc_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		m_SimpleOsc_VLines_VertexBufferNative.position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "textureCoord"), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_SimpleOsc_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "textureCoord")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);	
				
		// GL_LINES over the 20-byte textured layout: each line is one sample's pair of vertices.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, numPointsToDraw * 2); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);

		// The buffer sits at the texture offset after binding; the other users of this array put
		// without rewinding first, so it is reset to 0 here.
		m_SimpleOsc_VLines_VertexBufferNative.position(0);
	}	
	
	/**
	 * Grayscale pass with the shader's invert uniform set to 1; GrayScale runs the same pass with
	 * 0.
	 */
	public void InvertGrayScale(FrameBuffer prevFrame, FrameBuffer targetBuffer)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader grayscaleShader = m_GrayscaleShader;
		
		int shaderProgram = grayscaleShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "invert"), 1); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
		
		checkGlError("StopRenderingToMe", true, true);
	}		
	
	/**
	 * Renders colorBuffer into targetBuffer through the bump-map shader, with grayScaleBuffer
	 * bound to unit 1 as texture2 and the light position passed as it is. pixelXsize and
	 * pixelYsize come from the grayscale buffer, e.g. 1/240 for a 240-wide one, so texel steps
	 * match that buffer even when the target size differs.
	 */
	public void PhongShade(FrameBuffer colorBuffer, FrameBuffer grayScaleBuffer, FrameBuffer targetBuffer, float lightPosX, float lightPosY)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader bumpMapShader = m_BumpMapShader;
		
		int shaderProgram = bumpMapShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);							
		colorBuffer.BindAsTexture();		
		checkGlError("BindAsTexture", true, true);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1); checkGlError("glActiveTexture", true, true);	
		grayScaleBuffer.BindAsTexture();		
		checkGlError("BindAsTexture", true, true);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture2"), 1); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);	
		// Makes unit 0 active again so later binds elsewhere do not replace texture2.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "lightPosX"), lightPosX);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "lightPosY"), lightPosY);
		
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "pixelXsize"), 1.0f / (float)grayScaleBuffer.GetWidth());
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "pixelYsize"), 1.0f / (float)grayScaleBuffer.GetHeight()); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
		
		checkGlError("StopRenderingToMe", true, true);
	}
	
	/**
	 * Plasma phase carried between calls and advanced by each DrawPlasma.
	 */
	private float m_PlasmaAngle = 0.0f;
	
	/**
	 * Fills targetBuffer with the plasma shader; no texture is bound, and only the angle and
	 * saturation uniforms are set.
	 */
	public void DrawPlasma(FrameBuffer targetBuffer, float saturation, float angleIncrementPerFrame)
	{
		m_PlasmaAngle += angleIncrementPerFrame;
		
		// Wraps the phase by 2π. The float is promoted to double for %, then cast back by the
		// compound assignment. Java's % keeps the sign of the left side, so a phase that has gone
		// negative stays in (-2π, 0]. Example: 6.25 + 0.1 = 6.35 becomes 6.35 - 6.2832 = 0.0668.
		m_PlasmaAngle %= 2.0 * 3.141592653589793238;
		
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);

		targetBuffer.StartRenderingToMe();
		
		Shader plasmaShader = m_PlasmaShader;
		
		int shaderProgram = plasmaShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "angle"), m_PlasmaAngle); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "saturation"), saturation); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);	

		RenderTexturedQuad(shaderProgram);
				
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
	}	
	
	/**
	 * Draws prevFrame into targetBuffer through the colour-mask shader; the int mask is sent as a
	 * float uniform, so 7 arrives as 7.0.
	 */
	public void ReduceColors(FrameBuffer prevFrame, FrameBuffer targetBuffer, int mask)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader colorMaskShader = m_ColorMaskShader;
		
		int shaderProgram = colorMaskShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		// The location is fetched on its own line so a lookup error is reported under its own
		// label.
		int texture1Location = GLES20.glGetUniformLocation(shaderProgram, "texture1");
		checkGlError("glGetUniformLocation SPECIAL", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(texture1Location, 0); checkGlError("glUniform1i SPECIAL", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "colorMask"), (float)mask); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe(); checkGlError("StopRenderingToMe", true, true);
	}

	// "General purpose" drawing code

	private int m_NumPointsToDraw = 0;
	
	/**
	 * Interleaved x, y, z, r, g, b per point, filled by SetPointToDraw and drawn by
	 * DrawPointsWithSize.
	 */
	private float[] m_General_Points_VertexBufferJava = null;
	private FloatBuffer m_General_Points_VertexBufferNative = null;
	/**
	 * A duplicate view over the same native memory, so uploading the vertex buffer also fills it;
	 * only its position is its own, set to float 3 so GL reads the colours.
	 */
	private FloatBuffer m_General_Points_ColorBufferNative = null;
	
	/**
	 * Sets the point count and makes sure the interleaved arrays hold 6 floats per point. They are
	 * reallocated only when the count changes, which discards previously set points. Call this
	 * before a frame's SetPointToDraw calls.
	 */
	public void SetNumPointsToDraw(int numPoints)
	{
		m_NumPointsToDraw = numPoints;
		
		if(m_General_Points_VertexBufferJava == null)
		{
			m_General_Points_VertexBufferJava = new float[m_NumPointsToDraw * 3 * 2];
			m_General_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_General_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			m_General_Points_ColorBufferNative = m_General_Points_VertexBufferNative.duplicate();
		}
		else
		{
			if(m_General_Points_VertexBufferJava.length != m_NumPointsToDraw * 3 * 2)
			{
				m_General_Points_VertexBufferJava = new float[m_NumPointsToDraw * 3 * 2];
				m_General_Points_VertexBufferNative = ByteBuffer.allocateDirect(m_General_Points_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
				m_General_Points_ColorBufferNative = m_General_Points_VertexBufferNative.duplicate();
			}
		}
	}
	
	/**
	 * Writes point i; i must be below the count given to SetNumPointsToDraw or the array index
	 * throws. z is fixed at 0.
	 */
	public void SetPointToDraw(int i, float projectedX, float projectedY, float colorR, float colorG, float colorB)
	{
		m_General_Points_VertexBufferJava[i * 3 * 2 + 0] = projectedX;
		m_General_Points_VertexBufferJava[i * 3 * 2 + 1] = projectedY;
		m_General_Points_VertexBufferJava[i * 3 * 2 + 2] = 0.0f;			
		m_General_Points_VertexBufferJava[i * 3 * 2 + 3] = colorR;
		m_General_Points_VertexBufferJava[i * 3 * 2 + 4] = colorG;
		m_General_Points_VertexBufferJava[i * 3 * 2 + 5] = colorB;
	}
	
	/**
	 * Draws with point size 1.
	 */
	public void DrawPoints()
	{
		DrawPointsWithSize(1.0f);
	}
	
	/**
	 * Uploads the interleaved array and draws every point with the per-vertex colour shader into
	 * the bound framebuffer. Points not set this frame keep their previous values, or zeros after
	 * a reallocation.
	 */
	public void DrawPointsWithSize(float pointsize)
	{
		// Upload to the native buffer
		m_General_Points_VertexBufferNative.put(m_General_Points_VertexBufferJava);
		// put starts at the current position; rewinding after each upload keeps the next frame's
		// put at 0.
		m_General_Points_VertexBufferNative.position(0);

		// Colours start 3 floats into each 6-float point.
		m_General_Points_ColorBufferNative.position(3);

		// Go apply
		GLES20.glUseProgram(m_IndivColoredPointShader.get_program()); checkGlError("glUseProgram", true, true);
		
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_IndivColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray1", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		// Stride 3 * 4 * 2 = 24 bytes, one whole point, for both attributes.
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_IndivColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 3 * FLOAT_SIZE_BYTES * 2, m_General_Points_VertexBufferNative); checkGlError("glVertexAttribPointer1", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_IndivColoredPointShader.get_program(), "aColor")); checkGlError("glEnableVertexAttribArray2", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_IndivColoredPointShader.get_program(), "aColor"), 3, GLES20.GL_FLOAT, false, 3 * FLOAT_SIZE_BYTES * 2, m_General_Points_ColorBufferNative); checkGlError("glVertexAttribPointer2", m_bShaderErrorsAreFatal, m_bLogShaderErrors);		
		
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_IndivColoredPointShader.get_program(), "aPointSize"), pointsize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, m_NumPointsToDraw); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}
	

    // Load the bitmap in to OpenGL
    public static int loadTexture(Bitmap bitmap)
    {
        // Uploads a bitmap by converting its pixels by hand rather than through GLUtils, returning
        // a texture with linear filtering and clamp-to-edge wrapping. The given bitmap is
        // recycled, so the caller must not use it afterwards.
        int[] textureId = new int[1];
        
        // Four bytes per pixel for RGBA8. Big-endian order, set before the IntBuffer view is made,
        // makes each int written below land in memory as R, G, B, A bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth()*bitmap.getHeight()*4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        IntBuffer ib = buffer.asIntBuffer();
        int[] pixels = new int[bitmap.getWidth()*bitmap.getHeight()];
        
        // Get the ARGB
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        // Convert ARGB to RGBA
        for (int i=0; i<pixels.length ; i++)          
        {
        	// Rotates Android's 0xAARRGGBB left by 8 bits to 0xRRGGBBAA: 0x80FF0000,
        	// half-transparent red, becomes 0xFF000080, stored as bytes FF 00 00 80. The >>> keeps
        	// alpha's top bit from being copied as a sign.
        	ib.put( (pixels[i] << 8) | (pixels[i] >>> 24) );
        }
        
        bitmap.recycle();
        // Writes through the IntBuffer view do not move the byte buffer's own position, which is
        // set to 0 here before GL reads it.
        buffer.position(0);
  
        // generate a texture name
        GLES20.glGenTextures(1, textureId, 0);  checkGlError("glGenTextures", true, true);
  
        // bind the texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]); checkGlError("glBindTexture", true, true);
  
        // Both the internal and upload formats are RGBA with unsigned bytes, matching the byte
        // order built above.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(),  bitmap.getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer); checkGlError("glTexImage2D", true, true);
        
        // Texture smoothing mode
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR); checkGlError("glTexParameteri 1", true, true);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR); checkGlError("glTexParameteri 2", true, true);
        
        // Texture wrap mode
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE); checkGlError("glTexParameteri 3", true, true);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE); checkGlError("glTexParameteri 4", true, true);
  
        // The texture is still bound on the active unit when this returns.
        return textureId[0];
    }
    
	/**
	 * Scratch colour reused by DrawNotes and DrawFrequencySpectrum2 for their white lines,
	 * overwritten before each use.
	 */
	protected float[] m_TmpColor = new float[3];

	// Additively blends a texture, tinted by fColor, into the given rectangle
	public void addBlendBitmapColored(int textureHandle, float x1, float y1, float x2, float y2, float[] fColor)
	{
		// Blending is enabled for this draw only and disabled at the end, whatever its state was
		// before.
		GLES20.glEnable(GLES20.GL_BLEND);
		checkGlError("glEnable", true, true);

		// Additive blending
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		checkGlError("glBlendFunc", true, true);

		Shader textureBlitShader = m_TextureBlitShader;
		int shaderProgram = textureBlitShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
		
		// Bind our texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle); checkGlError("glBindTexture", true, true);

		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// Just draw
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), fColor[0], fColor[1], fColor[2], fColor[3]); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// fColor must have 4 entries. With GL_ONE, GL_ONE each pixel becomes destination plus
		// source, e.g. 0.6 + 0.5 saturates to 1.0 in an 8-bit target.
		RenderTexturedQuad_CustomSize(shaderProgram, x1, y1, x2, y2);

		// Disable blending again
		GLES20.glDisable(GLES20.GL_BLEND); checkGlError("glDisable", true, true);
	}
	
	/**
	 * Additive draw like addBlendBitmapColored, with mulColor fixed at all ones.
	 */
	public void addBlendBitmap(int textureHandle, float x1, float y1, float x2, float y2)
	{
		GLES20.glEnable(GLES20.GL_BLEND);
		checkGlError("glEnable", true, true);

		// Additive blending
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		checkGlError("glBlendFunc", true, true);

		Shader textureBlitShader = m_TextureBlitShader;
		int shaderProgram = textureBlitShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
		
		// Bind our texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle); checkGlError("glBindTexture", true, true);

		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad_CustomSize(shaderProgram, x1, y1, x2, y2);

		// Disable blending again
		GLES20.glDisable(GLES20.GL_BLEND); checkGlError("glDisable", true, true);
	}	
	
	/**
	 * Draws a texture into the rectangle without changing the blend state, so whatever blending is
	 * current applies; the blit program stays in use.
	 */
	public void DrawBitmap(int textureHandle, float x1, float y1, float x2, float y2)
	{
		Shader textureBlitShader = m_TextureBlitShader;

		int shaderProgram = textureBlitShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);

		// Bind our texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle); checkGlError("glBindTexture", true, true);

		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad_CustomSize(shaderProgram, x1, y1, x2, y2);
	}		
	
	public void alphaBlendBitmap(int textureHandle, float x1, float y1, float x2, float y2)
	{
        GLES20.glEnable(GLES20.GL_BLEND);
        checkGlError("glEnable", true, true);
        
        // Standard over blending: result = src * srcAlpha + dst * (1 - srcAlpha), so srcAlpha 0.25
        // keeps three quarters of the destination.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA); 		
        checkGlError("glBlendFunc", true, true);

		Shader textureBlitShader = m_TextureBlitShader;

        int shaderProgram = textureBlitShader.get_program();                                  
        GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
        
        // Bind our texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle); checkGlError("glBindTexture", true, true);
           
        GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

        RenderTexturedQuad_CustomSize(shaderProgram, x1, y1, x2, y2);

        // Disable blending again
        GLES20.glDisable(GLES20.GL_BLEND); checkGlError("glDisable", true, true);
	}

	/**
	 * Adds framebufferToDraw onto targetBuffer with GL_ONE, GL_ONE. No viewport is set here, so
	 * the caller's viewport must match the target.
	 */
	public void AddBlendFrame(FrameBuffer framebufferToDraw, FrameBuffer targetBuffer)
	{
		targetBuffer.StartRenderingToMe();

		GLES20.glEnable(GLES20.GL_BLEND); checkGlError("glEnable", true, true);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		checkGlError("glBlendFunc", true, true);

		Shader textureBlitShader = m_TextureBlitShader;
		int shaderProgram = textureBlitShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		framebufferToDraw.BindAsTexture();
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad(shaderProgram);
		// Blending is turned off before the target is released.
		GLES20.glDisable(GLES20.GL_BLEND);

		targetBuffer.StopRenderingToMe();
	}

    /**
     * 3x3 box blur following the BoxBlurTwoByTwo pattern, with pixelSize taken from the target
     * size.
     */
    public void BoxBlurThreeByThree(FrameBuffer prevFrame, FrameBuffer targetBuffer)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader threeByThreeBlurShader = m_ThreeByThreeBlurShader;
		
		int shaderProgram = threeByThreeBlurShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(shaderProgram, "pixelSize"), 1.0f / targetBuffer.GetWidth(), 1.0f / targetBuffer.GetHeight()); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
		
		checkGlError("StopRenderingToMe", true, true);
	}	    
	
    /**
     * Outlines a rectangle given by clip-space corners. The count is floor(pointSize), e.g. 3.7
     * gives 3, and a pointSize below 1 draws nothing. Binds targetBuffer as render target but does
     * not set the viewport.
     */
    public void DrawRect(FrameBuffer targetBuffer, float x1, float y1, float x2, float y2, float colorR, float colorG, float colorB, float pointSize)
    {
    	// Each unit of point size adds another outline, one pixel further inwards
    	
    	float pixelSizeX = (2.0f / (float)targetBuffer.GetWidth());
    	// One pixel in clip units is 2 / height, e.g. 2 / 400 = 0.005.
    	float pixelSizeY = (2.0f / (float)targetBuffer.GetHeight());
    	
    	int numRectsToDraw = (int)Math.floor(pointSize);
    	
    	targetBuffer.StartRenderingToMe();
    	    	
		// Four segments per outline, each of 2 vertices with 3 floats, so 3 outlines take 12
		// segments, 24 vertices and 72 floats.
		int numLinesToDraw = numRectsToDraw * 4;
		
		if(m_Rect_VLines_VertexBufferJava == null)
		{
			// Go allocate the vertex buffer
			m_Rect_VLines_VertexBufferJava = new float[numLinesToDraw * 3 * 2];
			m_Rect_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_Rect_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
		}
		else
		{
			if(m_Rect_VLines_VertexBufferJava.length != numLinesToDraw * 3 * 2)
			{
				m_Rect_VLines_VertexBufferJava = new float[numLinesToDraw * 3 * 2];
				m_Rect_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_Rect_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

    	// Fill the Vertex buffer to draw, four lines per rectangle

    	for(int i = 0; i < numRectsToDraw; i++)
    	{ 
			// X----------------X
			// |                |
			// |                |
			// |                |
			// X----------------X
    		
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 0] = x1;
			// Segments in order: the y1 edge from x1 to x2, the x2 edge up to y2, the y2 edge back
			// to x1, then the x1 edge back to y1.
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 1] = y1;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 2] = 0.0f;   		
   		
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 3] = x2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 4] = y1;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 5] = 0.0f;
			
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 6] = x2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 7] = y1;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 8] = 0.0f;
			
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 9] = x2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 10] = y2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 11] = 0.0f;	
			
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 12] = x2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 13] = y2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 14] = 0.0f;

			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 15] = x1;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 16] = y2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 17] = 0.0f;
			
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 18] = x1;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 19] = y2;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 20] = 0.0f;
			
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 21] = x1;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 22] = y1;
			m_Rect_VLines_VertexBufferJava[i * 4 * 3*2 + 23] = 0.0f;			
			
			// Both corners move one pixel toward each other, so with x1 < x2 and y1 < y2 the next
			// outline lies inside; reversed corners make it grow outward instead.
			x1 += pixelSizeX;
			x2 -= pixelSizeX;
			y1 += pixelSizeY;
			y2 -= pixelSizeY;
    	}

		// Upload to the native buffer
		m_Rect_VLines_VertexBufferNative.put(m_Rect_VLines_VertexBufferJava);
		m_Rect_VLines_VertexBufferNative.position(0);

		// Go apply
		GLES20.glUseProgram(m_ColoredPointShader.get_program()); checkGlError("glViewport", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aColor"), colorR, colorG, colorB); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		// pointSize is also sent as the point-size uniform, though only lines are drawn.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "aPointSize"), pointSize); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(m_ColoredPointShader.get_program(), "roundPoints"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(m_ColoredPointShader.get_program(), "aPosition"), 3, GLES20.GL_FLOAT, false, 0, m_Rect_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// numLinesToDraw * 2 vertices, four segments per outline.
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, numLinesToDraw * 2); checkGlError("glDrawArrays", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
    }	
	
	/**
	 * Used only by DrawRect and resized when the outline count changes.
	 */
	private float[] m_Rect_VLines_VertexBufferJava = null;
	private FloatBuffer m_Rect_VLines_VertexBufferNative = null;	
  
	/**
	 * Clears targetBuffer with the caller's alpha, unlike FillBuffer, which forces alpha to 1.
	 */
	public void FillBufferWithAlpha(FrameBuffer targetBuffer, float r, float g, float b, float a)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		GLES20.glClearColor(r, g, b, a); checkGlError("glClearColor", true, true);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); checkGlError("glClear", true, true);
		
		targetBuffer.StopRenderingToMe();
	}	
	
	// This one DOESN'T cover up the destination buffer, it takes the source alpha channel in to account
	// in the blending
	public void AlphaBlendFrame(FrameBuffer framebufferToDraw, FrameBuffer targetBuffer)
	{
		// No viewport is set here; the caller's current one applies.
		targetBuffer.StartRenderingToMe();
		
		GLES20.glEnable(GLES20.GL_BLEND); checkGlError("glEnable", true, true);
		// Source weighted by its alpha and destination by 1 - alpha; blending is disabled again
		// after the draw.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		checkGlError("glBlendFunc", true, true);
		
		Shader textureBlitShader = m_TextureBlitShader;
		int shaderProgram = textureBlitShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
		framebufferToDraw.BindAsTexture();

		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		RenderTexturedQuad(shaderProgram);
		GLES20.glDisable(GLES20.GL_BLEND); checkGlError("glDisable", true, true);
		
		targetBuffer.StopRenderingToMe();
	}	
	
    /**
     * Draws prevFrame into targetBuffer through the zoom-rotate shader, passing the rotation
     * origin, zoom and angle unchanged.
     */
    public void ZoomRotate(FrameBuffer prevFrame, FrameBuffer targetBuffer, float angle, float zoom, float rotationPointX, float rotationPointY)
    {            	                      
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader zoomrotateShader = m_ZoomrotateShader;
		
		int shaderProgram = zoomrotateShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		GLES20.glUniform2f(GLES20.glGetUniformLocation(shaderProgram, "rotationOrigin"), rotationPointX, rotationPointY); checkGlError("glUniform2f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "zoom"), zoom); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "angle"), angle); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe(); checkGlError("StopRenderingToMe", true, true);   
    }
    
	/**
	 * Grayscale pass with invert set to 0.
	 */
	public void GrayScale(FrameBuffer prevFrame, FrameBuffer targetBuffer)
	{
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
		
		targetBuffer.StartRenderingToMe();
		
		Shader grayscaleShader = m_GrayscaleShader;
		
		int shaderProgram = grayscaleShader.get_program();
		
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
						
		prevFrame.BindAsTexture();
		
		checkGlError("BindAsTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "invert"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		RenderTexturedQuad(shaderProgram);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		targetBuffer.StopRenderingToMe();
		
		checkGlError("StopRenderingToMe", true, true);
	}
	
	/**
	 * Builds an ARGB_8888 copy by reading and writing one pixel at a time, w * h calls each way;
	 * the source is not recycled here.
	 */
	protected Bitmap ConvertToRGBA(Bitmap bitmap)
	{
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		for (int y = 0; y < bitmap.getHeight(); y++)
		{    
			for (int x = 0; x < bitmap.getWidth(); x++)
			{ 
                //get the pixel from source image
                int color = bitmap.getPixel(x, y);               
                newBitmap.setPixel(x, y, color);
			}
		}
		
		return newBitmap;
	}
	
	/**
	 * Uploads a bitmap with GLUtils.texImage2D and returns a new texture name with linear
	 * filtering and clamp-to-edge wrapping. When GLUtils cannot type the bitmap, or a side is odd,
	 * the given bitmap is recycled and replaced by a converted or rescaled copy. In that case the
	 * caller's reference is no longer drawable.
	 */
	public int CreateOpenGLtextureFromBitmap(Bitmap bitmap)
	{				
		if(bitmap == null)
		{
			throw new RuntimeException("CreateOpenGLtextureFromBitmap with null bitmap");
		}
		
		// Zero or negative sizes are rejected before any GL object is created.
		if(bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
		{
			throw new RuntimeException("CreateOpenGLtextureFromBitmap with invalid bitmap height or width");
		}
		
		// First detect the color format of a bitmap
		int imageType = GLUtils.getInternalFormat(bitmap);
		
		// GLUtils.getType throws IllegalArgumentException for bitmap configurations it cannot map
		// to a GL type; that exception is the only trigger for the ARGB_8888 conversion below.
		try
		{
			int bitmapType = GLUtils.getType(bitmap);
		}
		catch(java.lang.IllegalArgumentException e)
		{
			Log.e("Slideshow5000", String.format("IllegalArgumentException when determining image OpenGL type: %s", e.getMessage()));
			Log.i("Slideshow5000", "Converting to standard bitmap");
			
			Bitmap newBitmap = ConvertToRGBA(bitmap);
			bitmap.recycle();
			bitmap = null;
			
			System.gc();
			
			bitmap = newBitmap;
		}
		
		// Only odd sides are changed here; sizes that are not powers of two pass through
		// unchanged.
		if(bitmap.getWidth() % 2 == 1 || bitmap.getHeight() % 2 == 1)
		{
			// Dimensions that are not a multiple of two can crash on particular devices
			// Only upscale, since this is simply a GL workaround and not image resizing
			Log.i("Slideshow5000", "Bitmap has a dimension that is not a multiple of 2, this can cause problems on some devices, rescaling!");
						
			// Adds 1 to an odd side and 0 to an even one: 101 x 64 becomes 102 x 64.
			int bitmapWidth = bitmap.getWidth() + (bitmap.getWidth() % 2);
			int bitmapHeight = bitmap.getHeight() + (bitmap.getHeight() % 2);
			
			Log.i("Slideshow5000", String.format("New dimensions: %d, %d ", bitmapWidth, bitmapHeight));
			
			// Create the scaled bitmap
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
			
			bitmap.recycle();
			bitmap = null;
			
			System.gc();
						
			bitmap = scaledBitmap;			
		}

		int[] textureHandle = new int[1];
		GLES20.glGenTextures(1, textureHandle, 0);
		int textureId = textureHandle[0];

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId); checkGlError("glBindTexture", true, true);		
		// The parameters are set before the upload; linear filtering without mipmaps and
		// clamp-to-edge wrapping are what GLES 2.0 requires for sampling textures whose sides are
		// not powers of two.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR); checkGlError("glTexParameterf", true, true);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR); checkGlError("glTexParameterf", true, true);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE); checkGlError("glTexParameterf", true, true);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE); checkGlError("glTexParameterf", true, true);

		// Uploads level 0 only with a border of 0; no mipmaps are generated here.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		String bitmapdesc;
		
		if(bitmap.getConfig() == null)
		{
			bitmapdesc = String.format("Bitmap info: W: %d, H: %d, config: UNKNOWN!", bitmap.getWidth(), bitmap.getHeight());
		}
		else
		{
			bitmapdesc = String.format("Bitmap info: W: %d, H: %d, config: %s", bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig().toString()); 			
		}
		
		Log.i("Visualisator5000", bitmapdesc);
		
		// Checked after the log line so the bitmap description is part of any error message.
		checkGlError("texImage2D " + bitmapdesc, true, true);

		return textureId;		
	}
	
	/**
	 * Requests five buffers of the given size before releasing any, then hands all five back to
	 * the pool; the two boolean arguments are passed to GetBuffer unchanged.
	 */
	public void preInitFrameBufferPool(int frameBufferWidth, int frameBufferHeight)
	{
		// This function will allocate a bunch of framebuffers in the pool that we might need during generation
		FrameBuffer fb1 = m_fbPool.GetBuffer(frameBufferWidth, frameBufferHeight, true, false);
		FrameBuffer fb2 = m_fbPool.GetBuffer(frameBufferWidth, frameBufferHeight, true, false);
		FrameBuffer fb3 = m_fbPool.GetBuffer(frameBufferWidth, frameBufferHeight, true, false);
		FrameBuffer fb4 = m_fbPool.GetBuffer(frameBufferWidth, frameBufferHeight, true, false);
		FrameBuffer fb5 = m_fbPool.GetBuffer(frameBufferWidth, frameBufferHeight, true, false);
		
		m_fbPool.ReleaseFrameBuffer(fb1);
		m_fbPool.ReleaseFrameBuffer(fb2);
		m_fbPool.ReleaseFrameBuffer(fb3);
		m_fbPool.ReleaseFrameBuffer(fb4);
		m_fbPool.ReleaseFrameBuffer(fb5);
	}
	
    /**
     * Draws noise into targetBuffer with the Perlin shader and the permutation texture on unit 0.
     * LoadNextResource leaves m_PerlinShader null, so callers check perlinShaderSupported first;
     * with a null shader get_program throws NullPointerException.
     */
    public void DrawPerlin(FrameBuffer targetBuffer, float xOffset, float yOffset, float zOffset, float scale, float oct1Mult, float oct2Mult, float oct3Mult, float[] colorMult)
    {
		GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);

		targetBuffer.StartRenderingToMe();
		
		Shader perlinShader = m_PerlinShader;
			
		int shaderProgram = perlinShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		
		GLES20.glUniform3f(GLES20.glGetUniformLocation(shaderProgram, "tCoordOffset"), xOffset, yOffset, zOffset); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(shaderProgram, "octMult"), oct1Mult, oct2Mult, oct3Mult); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform3f(GLES20.glGetUniformLocation(shaderProgram, "colorMult"), colorMult[0], colorMult[1], colorMult[2]); checkGlError("glUniform3f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "coordScale"), scale); checkGlError("glUniform1f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_PermTextureHandle); checkGlError("glBindTexture", true, true);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "permTexture"), 0); checkGlError("glUniform1i (permTexture)", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		RenderTexturedQuad(shaderProgram);

		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	
		targetBuffer.StopRenderingToMe();
    }	
    
    // Loads one shader or bitmap per call
    public void LoadNextResource()
    {
		// One step runs per call, so loading can be spread over frames. The step is chosen by
		// m_NextResourceToLoad, and steps with no work, such as the missing case 41, still count.
		if(!m_bAllResourcesLoaded)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			
			// inScaled false keeps the decoded size equal to the file's pixel size, so the density
			// fields below cause no scaling.
			opts.inScaled = false;
			opts.inDensity = 300;
			opts.inScreenDensity = 300;
			opts.inTargetDensity = 300;
			opts.inJustDecodeBounds = false;
			opts.inInputShareable = true;
			opts.inPurgeable = true;
			// Requests 32-bit ARGB pixels; a sample size of 1 keeps full resolution.
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;			
			opts.inSampleSize = 1;
					
			switch(m_NextResourceToLoad)
			{
				case 0:
				{
					// Step 0 loads the blit shader used by most textured draws, so those draws
					// need at least one LoadNextResource call beforehand.
					m_TextureBlitShader = new Shader(R.raw.generic_vs, R.raw.textureblit_ps, m_Context, m_ShaderCache);		
					break;
				}
				case 1:
				{
					m_ColoredPointShader = new Shader(R.raw.coloredpoint_vs, R.raw.coloredpoint_ps, m_Context, m_ShaderCache);
					break;
				}
				case 2:
				{
					m_WarpShader = new Shader(R.raw.generic_vs, R.raw.warp_ps, m_Context, m_ShaderCache);
					break;
				}
				case 3:
				{
					m_TwoByTwoBlurShader = new Shader(R.raw.generic_vs, R.raw.twobytwoboxblur_ps, m_Context, m_ShaderCache);
					break;
				}
				case 4:
				{
					m_CrossfadeShader = new Shader(R.raw.generic_vs, R.raw.crossfade_ps, m_Context, m_ShaderCache);
					break;
				}
				case 5:
				{
					m_ScrollShader = new Shader(R.raw.generic_vs, R.raw.scroll_ps, m_Context, m_ShaderCache);
					break;
				}
				case 6:
				{
					m_GrayscaleShader = new Shader(R.raw.generic_vs, R.raw.grayscale_ps, m_Context, m_ShaderCache);
					break;
				}
				case 7:
				{
					m_BumpMapShader = new Shader(R.raw.generic_vs, R.raw.bumpmap_ps, m_Context, m_ShaderCache);
					break;
				}
				case 8:
				{
					m_PlasmaShader = new Shader(R.raw.generic_vs, R.raw.plasma_ps, m_Context, m_ShaderCache);
					break;
				}
				case 9:
				{
					m_ColorMaskShader = new Shader(R.raw.generic_vs, R.raw.colormask_ps, m_Context, m_ShaderCache);
					break;
				}
				case 10:
				{
					m_IndivColoredPointShader = new Shader(R.raw.indivcoloredpoint_vs, R.raw.indivcoloredpoint_ps, m_Context, m_ShaderCache);
					break;
				}					
				case 11:
				{
					m_ThreeByThreeBlurShader = new Shader(R.raw.generic_vs, R.raw.threebythreeboxblur_ps, m_Context, m_ShaderCache);
					break;
				}
				case 12:
				{
					m_ZoomrotateShader = new Shader(R.raw.generic_vs, R.raw.zoomrotate_ps, m_Context, m_ShaderCache);
					break;
				}
				case 13:
				{
					m_DarkenShaderRGB = new Shader(R.raw.generic_scaleduv_vs, R.raw.darkenrgb_ps, m_Context, m_ShaderCache);
					break;
				}
				
				case 14:
				{
					// The Perlin shader is not supported
					m_PerlinShader = null;
					
					break;
				}	
				
				case 15:
				{
					m_AndroidBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.my_android_logo, opts);
					// The aspect ratio is read before the upload, since the bitmap is recycled
					// right after it.
					m_AndroidBitmapAspectRatio = (float)m_AndroidBitmap.getWidth() / (float)m_AndroidBitmap.getHeight();
					m_AndroidBitmapHandle = CreateOpenGLtextureFromBitmap(m_AndroidBitmap);
					
					// The decoded bitmap is released once uploaded; only the GL texture handle is
					// kept.
					m_AndroidBitmap.recycle();
					m_AndroidBitmap = null;
					break;
				}
				case 16:
				{
					m_StarBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.yellowstar, opts);
					m_StarBitmapAspectRatio = (float)m_StarBitmap.getWidth() / (float)m_StarBitmap.getHeight();
					m_StarBitmapHandle = CreateOpenGLtextureFromBitmap(m_StarBitmap);
					
					m_StarBitmap.recycle();
					m_StarBitmap = null;
					break;
				}
				case 17:
				{
					m_SpeakerBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.speaker_full, opts);
					m_SpeakerBitmapAspectRatio = (float)m_SpeakerBitmap.getWidth() / (float)m_SpeakerBitmap.getHeight();
					m_SpeakerBitmapHandle = CreateOpenGLtextureFromBitmap(m_SpeakerBitmap);
					
					m_SpeakerBitmap.recycle();
					m_SpeakerBitmap = null;					
					break;
				}				
				case 18:
				{
					m_SkyBrightBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.skygradientbright, opts);
					m_SkyBrightBitmapAspectRatio = (float)m_SkyBrightBitmap.getWidth() / (float)m_SkyBrightBitmap.getHeight();
					m_SkyBrightBitmapHandle = CreateOpenGLtextureFromBitmap(m_SkyBrightBitmap);
					
					m_SkyBrightBitmap.recycle();
					m_SkyBrightBitmap = null;										
					break;
				}
				case 19:
				{
					m_SkyDarkBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.skygradientdark, opts);
					m_SkyDarkBitmapAspectRatio = (float)m_SkyDarkBitmap.getWidth() / (float)m_SkyDarkBitmap.getHeight();
					m_SkyDarkBitmapHandle = CreateOpenGLtextureFromBitmap(m_SkyDarkBitmap);
					
					m_SkyDarkBitmap.recycle();
					m_SkyDarkBitmap = null;															
					break;					
				}
				case 20:
				{
					m_RedBallBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.redball, opts);
					m_RedBallBitmapHandle = CreateOpenGLtextureFromBitmap(m_RedBallBitmap);
					
					m_RedBallBitmap.recycle();
					m_RedBallBitmap = null;										
					break;
				}
				case 21:
				{
					m_GreenBallBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.greenball, opts);
					m_GreenBallBitmapHandle = CreateOpenGLtextureFromBitmap(m_GreenBallBitmap);
					
					m_GreenBallBitmap.recycle();
					m_GreenBallBitmap = null;															
					break;
				}
				case 22:
				{
					m_BlueBallBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.blueball, opts);
					m_BlueBallBitmapHandle = CreateOpenGLtextureFromBitmap(m_BlueBallBitmap);
					
					m_BlueBallBitmap.recycle();
					m_BlueBallBitmap = null;																	
					break;
				}

				case 23:
				{
					// Decoded, uploaded and recycled in one step; the handle is the permutation
					// texture that DrawPerlin binds on unit 0.
					Bitmap permBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.permtexture, opts);				
					
					m_PermTextureHandle = CreateOpenGLtextureFromBitmap(permBitmap);
					
					permBitmap.recycle();

					break;
				}
				
				case 24:
				{
					Bitmap checkerboardBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.checkerboard, opts);
					
					m_CheckerboardTexture = new Texture();
					// The checkerboard passes false as the first flag and its envmap variant
					// passes true; Texture defines what the flags mean.
					m_CheckerboardTexture.Create(checkerboardBitmap, false, false);											

					checkerboardBitmap.recycle();
					break;
				}
				
				case 25:
				{
					Bitmap checkerboardEnvmapBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.checkerboard_envmap, opts);
					
					m_CheckerboardEnvmapTexture = new Texture();
					m_CheckerboardEnvmapTexture.Create(checkerboardEnvmapBitmap, true, false);											

					checkerboardEnvmapBitmap.recycle();
					break;
				}
				
				case 26:
				{
					m_EnvMapShader = new Shader(R.raw.ubershader_envmap_vs, R.raw.texture_envmap_ps, m_Context, m_ShaderCache);
					break;
				}
				
				case 27:
				{
					m_TextureLambertShader = new Shader(R.raw.ubershader_vs, R.raw.texture_lambert_ps, m_Context, m_ShaderCache);
					break;
				}
				
				case 28:
				{
					m_VertexColorsLambertShader = new Shader(R.raw.ubershader_vs, R.raw.vertexcolors_lambert_ps, m_Context, m_ShaderCache);
					break;
				}
				
				case 29:
				{
					Bitmap tmpBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.a, opts);	
					
					m_BlockATexture = new Texture();
					// Block textures are built with mipmaps by Texture, and the bitmap is recycled
					// once Texture has used it.
					m_BlockATexture.CreateMipmapped(tmpBitmap, false);											

					tmpBitmap.recycle();
					
					break;
				}
				
				case 30:
				{
					Bitmap tmpBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.b, opts);	
					
					m_BlockBTexture = new Texture();
					m_BlockBTexture.CreateMipmapped(tmpBitmap, false);											

					tmpBitmap.recycle();
					
					break;
				}
				
				case 31:
				{
					Bitmap tmpBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.c, opts);	
					
					m_BlockCTexture = new Texture();
					m_BlockCTexture.CreateMipmapped(tmpBitmap, false);											

					tmpBitmap.recycle();
					
					break;
				}
				
				case 32:
				{
					Bitmap tmpBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.d, opts);	
					
					m_BlockDTexture = new Texture();
					m_BlockDTexture.CreateMipmapped(tmpBitmap, false);											

					tmpBitmap.recycle();
					
					break;
				}
				
				case 33:
				{
					Bitmap tmpBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.e, opts);	
					
					m_BlockETexture = new Texture();
					m_BlockETexture.CreateMipmapped(tmpBitmap, false);											

					tmpBitmap.recycle();
					
					break;
				}
				
				case 34:
				{
					Bitmap tmpBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.f, opts);	
					
					m_BlockFTexture = new Texture();
					m_BlockFTexture.CreateMipmapped(tmpBitmap, false);											

					tmpBitmap.recycle();
					
					break;
				}				
				case 35:
				{
					m_RainbowBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.rainbow, opts);
					m_RainbowBitmapHandle = CreateOpenGLtextureFromBitmap(m_RainbowBitmap);
					
					m_RainbowBitmap.recycle();
					m_RainbowBitmap = null;																
					break;
				}
				case 36:
				{
					// Kept as a Java Bitmap rather than uploaded, because DrawFrequencySpectrum1
					// reads its first row with getPixel on every frame.
					m_SpectrumRangeMap1 = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.spectrumrange1, opts);
					break;
				}
				case 37:
				{
					m_VertexColorsShader = new Shader(R.raw.ubershader_vs, R.raw.vertexcolors_ps, m_Context, m_ShaderCache);
					break;
				}
				case 38:
				{
					m_CustomWireframeShader = new Shader(R.raw.customwireframe_vs, R.raw.customwireframe_ps, m_Context, m_ShaderCache);
					break;
				}
				case 39:
				{
					Bitmap tmpBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.disc, opts);
					m_DiscBitmapHandle = CreateOpenGLtextureFromBitmap(tmpBitmap);
					
					tmpBitmap.recycle();
					
					break;
				}
				case 40:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range, opts);
					m_NexusSpectrumRangeHandle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}				
				// Step 41 has no case; it falls to default and only advances the counter.
				case 42:
				{
					m_FreeWarpShader = new Shader(R.raw.generic_vs, R.raw.freewarp_ps, m_Context, m_ShaderCache);
					break;
				}
					
				case 43:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range_warped1, opts);
					m_NexusSpectrumRangeWarped1Handle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}					
				case 44:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range_warped2, opts);
					m_NexusSpectrumRangeWarped2Handle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}	
				case 45:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range_warped3, opts);
					m_NexusSpectrumRangeWarped3Handle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}	
				case 46:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range_warped4, opts);
					m_NexusSpectrumRangeWarped4Handle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}	
				case 47:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range_warped5, opts);
					m_NexusSpectrumRangeWarped5Handle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}	
				case 48:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range_warped6, opts);
					m_NexusSpectrumRangeWarped6Handle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}	
				case 49:
				{
					m_NexusSpectrumRangeBitmap = BitmapFactory.decodeResource(m_Context.getResources(), R.raw.nexus_spectrum_range_warped7, opts);
					m_NexusSpectrumRangeWarped7Handle = CreateOpenGLtextureFromBitmap(m_NexusSpectrumRangeBitmap);
					
					m_NexusSpectrumRangeBitmap.recycle();
					m_NexusSpectrumRangeBitmap = null;
					break;
				}										
				default:
				{
					break;
				}
			}
			
			// Advanced after every step, including the default case.
			m_NextResourceToLoad++;
			
			// Uses equality, so the flag is set exactly on the call that finishes step 49.
			if(m_NextResourceToLoad == m_NumResourcesToLoad)
			{
				m_bAllResourcesLoaded = true;
			}
		}
    }
    
    /**
     * True once LoadNextResource has run all 50 steps.
     */
    public boolean IsLoadingDone()
    {
    	return m_bAllResourcesLoaded;
    }
    
    // Get their aspect ratio
    public float GetTextureAspectRatio(int id)
    {
    	// Only the six ids with a stored ratio are handled; every other id, including ones with
    	// handles such as RedBall, returns 0.
    	if(id == AndroidBitmap)
    	{
	    	return m_AndroidBitmapAspectRatio;
    	}
    	else if(id == StarBitmap)
    	{
    		return m_StarBitmapAspectRatio;
    	}
    	else if(id == Speaker)
    	{
    		return m_SpeakerBitmapAspectRatio;
    	}
    	else if(id == SkyBright)
    	{
    		return m_SkyBrightBitmapAspectRatio;
    	}
    	else if(id == SkyDark)
    	{
    		return m_SkyDarkBitmapAspectRatio;
    	}
    	
    	else if(id == DefaultFaceBass)
    	{
    		return m_DefaultFaceBassAspectRatio;
    	}    	
    	else
    	{
    		return 0;
    	}   
    }
    
    // And the handles
    public int GetTextureHandle(int id)
    {
    	// Ids without a stored handle return 0, which GL treats as no texture; known ids also read
    	// 0 before their load step.
    	if(id == AndroidBitmap)
    	{
	    	return m_AndroidBitmapHandle;
    	}
    	else if(id == StarBitmap)
    	{
    		return m_StarBitmapHandle;
    	}
    	else if(id == Speaker)
    	{
    		return m_SpeakerBitmapHandle;
    	}
    	else if(id == SkyBright)
    	{
    		return m_SkyBrightBitmapHandle;
    	}    	
    	else if(id == SkyDark)
    	{
    		return m_SkyDarkBitmapHandle;
    	} 
    	
    	else if(id == RedBall)
    	{
    		return m_RedBallBitmapHandle;
    	}
    	else if(id == GreenBall)
    	{
    		return m_GreenBallBitmapHandle;
    	}
    	else if(id == BlueBall)
    	{
    		return m_BlueBallBitmapHandle;
    	}
    	
    	else if(id == Rainbow)
    	{
    		return m_RainbowBitmapHandle;
    	}
    	
    	else if(id == Disc)
    	{
    		return m_DiscBitmapHandle;
    	}
    	
    	else if(id == NexusSpectrumRange)
    	{
    		return m_NexusSpectrumRangeHandle;
    	}    	
    	
    	else if(id == DefaultFaceBass)
    	{
    		return m_DefaultFaceBassHandle;
    	}
    	else if(id == NexusSpectrumRangeWarped1)
    	{
    		return m_NexusSpectrumRangeWarped1Handle;
    	}
    	else if(id == NexusSpectrumRangeWarped2)
    	{
    		return m_NexusSpectrumRangeWarped2Handle;
    	}    	 
    	else if(id == NexusSpectrumRangeWarped3)
    	{
    		return m_NexusSpectrumRangeWarped3Handle;
    	}
    	else if(id == NexusSpectrumRangeWarped4)
    	{
    		return m_NexusSpectrumRangeWarped4Handle;
    	}
    	else if(id == NexusSpectrumRangeWarped5)
    	{
    		return m_NexusSpectrumRangeWarped5Handle;
    	}
    	else if(id == NexusSpectrumRangeWarped6)
    	{
    		return m_NexusSpectrumRangeWarped6Handle;
    	}
    	else if(id == NexusSpectrumRangeWarped7)
    	{
    		return m_NexusSpectrumRangeWarped7Handle;
    	}    	 
    	else
    	{
    		return 0;
    	}   
    }
	
    // and the textures
	public Texture GetTexture(int resId)
	{
		// Texture objects for the checkerboard and block ids; other ids, and ones not yet loaded,
		// give null.
		if(resId == CheckerboardEnvmap)
		{
			return m_CheckerboardEnvmapTexture;
		}
		else if(resId == Checkerboard)
		{
			return m_CheckerboardTexture;
		}
		else if(resId == Blocks_A)
		{
			return m_BlockATexture;
		}
		else if(resId == Blocks_B)
		{
			return m_BlockBTexture;
		}
		else if(resId == Blocks_C)
		{
			return m_BlockCTexture;
		}
		else if(resId == Blocks_D)
		{
			return m_BlockDTexture;
		}
		else if(resId == Blocks_E)
		{
			return m_BlockETexture;
		}
		else if(resId == Blocks_F)
		{
			return m_BlockFTexture;
		}
		else
		{
			return null;
		}
			
	}
	
	public Shader GetShader(int shader)
	{
		// Reuses texture id constants as shader keys, e.g. Checkerboard returns the
		// environment-map shader from step 26; any other id returns null.
		if(shader == Checkerboard)
		{
			return m_EnvMapShader;
		}
		else if(shader == StarBitmap)
		{
			return m_TextureLambertShader;
		}
		else if(shader == BlueBall)
		{
			return m_VertexColorsLambertShader;
		}		
		
		else if(shader == SkyBright)
		{
			return m_VertexColorsShader;
		}				
		
		else if(shader == CheckerboardEnvmap)
		{
			return m_CustomWireframeShader;
		}
		else
		{
			return null;
		}
	}
	
    public float GetLoadedPercentage()
    {
    	// Share of steps run, as a percentage: 25 of 50 gives 50.0.
    	return (m_NextResourceToLoad*100.0f)/(float)m_NumResourcesToLoad;
    }
    
    /**
     * Set in the constructor from an exact match on the vendor and renderer strings.
     */
    public boolean IsTegra()
    {
    	return m_bIsTegra;
    }
    
    /**
     * Draws one point per pixel row, one pixel in from the right edge, covering FFT bins from 0 up
     * to about 10 kHz, bottom to top. Each bin's value picks a colour from row 0 of the spectrum
     * range bitmap. Uses the shared general point arrays, binds targetBuffer itself and does not
     * set the viewport.
     */
    public void DrawFrequencySpectrum1(FrameBuffer targetBuffer, WaveData waveData)
    {
		FloatBuffer fftData = waveData.m_FftData;
    	int capacity = fftData.capacity();
    	
    	targetBuffer.StartRenderingToMe();
        
    	int topBin = waveData.GetBinFromFreq(10000, waveData.GetSampleRate());
    	
    	// topBin - 1 bins are sampled; the clamps below keep the count between 1 and the FFT
    	// buffer's capacity.
    	int numPointsToSampleFrom = topBin-1; //  Display only 0-10kHz
    	
    	
    	if(numPointsToSampleFrom < 1)
    		numPointsToSampleFrom = 1;
    	
    	if(numPointsToSampleFrom > capacity)
    		numPointsToSampleFrom = capacity;
    
    	float onePixelHeight = 2.0f / (float)targetBuffer.GetHeight();			
		
		// Number of bins per pixel row
		float binToPixelRatio = (float)numPointsToSampleFrom / (float)targetBuffer.GetHeight();
		
		// One point per pixel row; the general arrays are reallocated only if the height changed.
		SetNumPointsToDraw(targetBuffer.GetHeight());
		
		// 1 - 2/width is one pixel left of the right edge: 0.99583 on a 480-wide buffer.
		float x = 1.0f - 2.0f / (float)targetBuffer.GetWidth();		
				
		for(int i=0; i<targetBuffer.GetHeight(); i++)
		{
			float r;
			
			// Maps row to bin by truncation: with 231 bins over 480 rows the ratio is 0.48125, so
			// row 100 reads bin 48, and neighbouring rows often share a bin.
			int binIndex = (int)(i*binToPixelRatio);
			
			// Truncation already keeps the index below the count; this guard covers float rounding
			// at the top rows.
			if(binIndex >= numPointsToSampleFrom)
				binIndex = numPointsToSampleFrom-1;
			
			r = fftData.get(binIndex);

			// Scaling by 1.7 before clamping saturates values above 1/1.7 ≈ 0.588, and the 0.75
			// power then lifts low values: 0.2 becomes 0.34 and then 0.445.
			r = MathHelper.clamp(r * 1.7f, 0.0f, 1.0f);
			r = (float)Math.pow(r, 0.75f);
			
			// Maps the 0 to 1 intensity across the map's width: on a 256-wide map, 0.445 picks
			// column 255 * 0.445 = 113.
			int iColor = m_SpectrumRangeMap1.getPixel((int)((float)(m_SpectrumRangeMap1.getWidth()-1) * r), 0);
			
			// Row i sits at y = i * 2/h - 1, so row 0 is on the bottom edge at -1.
			SetPointToDraw(i, x, (float)i * onePixelHeight - 1.0f, 
					(float)(Color.red(iColor)) / 255.0f, 
					(float)(Color.green(iColor)) / 255.0f, 
					(float)(Color.blue(iColor)) / 255.0f);
		}
		
		// Point size 1 gives one pixel per row.
		DrawPoints();
		
		targetBuffer.StopRenderingToMe();
    }
  
    // "Guitar notes"
    protected float[] noteIntensities = new float[12];
	
    /**
     * Sums FFT magnitudes from about 160 Hz to 3500 Hz into 12 pitch classes. Each class is drawn
     * as a red-ball strip in the last pixel column, with a height that grows with its total, after
     * a white line down that column. The noteIntensities accumulators are cleared on each call.
     */
    public void DrawNotes(FrameBuffer targetBuffer, WaveData waveData)
    {
		int minBin = waveData.GetBinFromFreq(160, waveData.GetSampleRate());
		int maxBin = waveData.GetBinFromFreq(3500, waveData.GetSampleRate());
		
		// Both limits are clamped into the FFT buffer; maxBin is then included by the loop.
		minBin = MathHelper.clamp(minBin, 0, waveData.m_FftData.capacity()-1);
		maxBin = MathHelper.clamp(maxBin, 0, waveData.m_FftData.capacity()-1);

		// Reset
		int i;
		for(i = 0; i < 12; i++)
		{  
			noteIntensities[i] = 0;
		}
		
		// Detect intensities per note
		float freqIntensity;
		
		for(i = minBin; i < maxBin+1; i++)
		{
			freqIntensity = waveData.m_FftData.get(i);
			
			float freq = waveData.GetFreqFromFFTbin(i, waveData.GetSampleRate());
			float halfStepsFromC2 = waveData.GetHalfStepsFromC2(freq);
			
			// Rounds a non-negative value to the nearest half step, e.g. 14.6 + 0.5 truncates to
			// 15; the % 12 below then folds octaves so 15 lands on class 3.
			int iHalfStepsFromC2 = (int)(0.5f + halfStepsFromC2);
			
			iHalfStepsFromC2 %= 12;
			
			noteIntensities[iHalfStepsFromC2] += freqIntensity;
		}
		
		// Draw
		targetBuffer.StartRenderingToMe();
		
		// Draw a line
        m_TmpColor[0] = 1.0f;
		m_TmpColor[1] = 1.0f;
		m_TmpColor[2] = 1.0f;
		
		float x = 1.0f - 2.0f / (float)targetBuffer.GetWidth();				
		
		DrawLine(x, -1.0f, x, 1.0f, m_TmpColor, 1.0f);
		
		// Draw dots
		for(i = 0; i < 12; i++)
		{  
			float dotIntensity = noteIntensities[i];
			
			dotIntensity = MathHelper.clamp(dotIntensity, 0.0f, 1.0f);
			
			// The height is intensity/6 clamped between 2/h, one pixel, and 1/6, a whole slot; the
			// 12 slots are each 1/6 of clip space tall.
			float size = MathHelper.clamp(dotIntensity * (1.0f / 6.0f), 2.0f / (float)targetBuffer.GetHeight(), (1.0f / 6.0f));			
			
			// Draw circles, one at a time is fine...
			float y = ((float)i * (1.0f / 6.0f)) - 1.0f + (1.0f / 12.0f);
			
			// Slot centres run from y = 1/12 - 1 = -0.917 for class 0 up to 0.917 for class 11.
			// The quad spans from x to 1.0, the last pixel column, and reaches size/2 above and
			// below the centre.
			DrawBitmap(m_RedBallBitmapHandle, x, y - size / 2.0f, 1.0f, y + size / 2.0f);	
		}		
		
		targetBuffer.StopRenderingToMe();
    }

	public boolean perlinShaderSupported() 
	{		
		return m_PerlinShader != null;
	}

	/**
	 * Same as RenderGouraudQuad, but takes all four corners with z, listed in order around the
	 * quad, and shares its scratch array and buffer.
	 */
	public void RenderFreeFormGouraudQuad(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4,
			float[] color0, float[] color1, float[] color2, float[] color3) 
	{
		// Setup the vertex/color data
		m_GouraudQuad_VertexBufferJava[0] = x1;
		m_GouraudQuad_VertexBufferJava[1] = y1;
		m_GouraudQuad_VertexBufferJava[2] = z1;
		m_GouraudQuad_VertexBufferJava[3] = color0[0];
		m_GouraudQuad_VertexBufferJava[4] = color0[1];
		m_GouraudQuad_VertexBufferJava[5] = color0[2];
		
		m_GouraudQuad_VertexBufferJava[6] = x2;
		m_GouraudQuad_VertexBufferJava[7] = y2;
		m_GouraudQuad_VertexBufferJava[8] = z2;
		m_GouraudQuad_VertexBufferJava[9] = color1[0];
		m_GouraudQuad_VertexBufferJava[10] = color1[1];
		m_GouraudQuad_VertexBufferJava[11] = color1[2];
		
		m_GouraudQuad_VertexBufferJava[12] = x3;
		m_GouraudQuad_VertexBufferJava[13] = y3;
		m_GouraudQuad_VertexBufferJava[14] = z3;
		m_GouraudQuad_VertexBufferJava[15] = color2[0];
		m_GouraudQuad_VertexBufferJava[16] = color2[1];
		m_GouraudQuad_VertexBufferJava[17] = color2[2];		
		
		m_GouraudQuad_VertexBufferJava[18] = x4;
		m_GouraudQuad_VertexBufferJava[19] = y4;
		m_GouraudQuad_VertexBufferJava[20] = z4;
		m_GouraudQuad_VertexBufferJava[21] = color3[0];
		m_GouraudQuad_VertexBufferJava[22] = color3[1];
		m_GouraudQuad_VertexBufferJava[23] = color3[2];		
		
		m_GouraudQuad_VertexBufferNative.position(0);
		m_GouraudQuad_VertexBufferNative.put(m_GouraudQuad_VertexBufferJava);
		m_GouraudQuad_VertexBufferNative.position(0);

		// Go apply the shader that can draw Gouraud shaded quads
		Shader gouraudShader = m_IndivColoredPointShader;

		int shaderProgram = gouraudShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);		
		
		checkGlError("Before RenderTexturedQuad", true, true);
		
		// Bind vertices and color
		m_GouraudQuad_VertexBufferNative.position(0);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aPosition"), 3, GLES20.GL_FLOAT, false, 24, m_GouraudQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);

		m_GouraudQuad_VertexBufferNative.position(3);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aColor"), 3, GLES20.GL_FLOAT, false, 24, m_GouraudQuad_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aColor")); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, _quadi.length, GLES20.GL_UNSIGNED_SHORT, _qib); checkGlError("glDrawElements", true, true);
		
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
	}	
	
	/**
	 * Draws the spectrum as one vertical line per pixel column, mirrored about y = 0: each line
	 * runs from +r down to -r, textured with the Nexus range texture. A white horizontal line
	 * along y = 0 is drawn afterwards. Binds targetBuffer itself and leaves the viewport as it is.
	 */
	public void DrawFrequencySpectrum2(FrameBuffer targetBuffer, WaveData waveData)
	{
		FloatBuffer fftData = waveData.m_FftData;
    	int capacity = fftData.capacity();
    	
    	targetBuffer.StartRenderingToMe();
        
    	int topBin = waveData.GetBinFromFreq(10000, waveData.GetSampleRate());
    	int numBinsToSampleFrom = topBin-1; //  Display only 0-10kHz
   	
    	if(numBinsToSampleFrom < 1)
    		numBinsToSampleFrom = 1;
    	
    	if(numBinsToSampleFrom > capacity)
    		numBinsToSampleFrom = capacity;
		
		// Draw one line for every pixel
		int numLinesToDraw = targetBuffer.GetWidth();
		
		// Bins per column, e.g. 231 bins over 480 columns gives 0.48125, so columns step through
		// fractional bin positions.
		float binIncrementer = numBinsToSampleFrom / (float)numLinesToDraw;
		float currentBin = 0.0f;
		
		if(m_SimpleOsc_VLines_VertexBufferJava == null)
		{
			m_SimpleOsc_VLines_VertexBufferJava = new float[numLinesToDraw * 2 * 5];		
			m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();			
		}
		else
		{
			if(m_SimpleOsc_VLines_VertexBufferJava.length != numLinesToDraw * 2 * 5)
			{
				m_SimpleOsc_VLines_VertexBufferJava = new float[numLinesToDraw * 2 * 5];		
				m_SimpleOsc_VLines_VertexBufferNative = ByteBuffer.allocateDirect(m_SimpleOsc_VLines_VertexBufferJava.length * FLOAT_SIZE_BYTES).order(java.nio.ByteOrder.nativeOrder()).asFloatBuffer();
			}
		}

		// Actual data
		for(int x=0; x<numLinesToDraw; x++)
		{
			float xCoord = (2.0f * ((float)x / (float)numLinesToDraw)) - 1.0f;

			float r;
			
			// Interpolates only when there are fewer bins than columns; the last column instead
			// reads its single bin directly.
			if(binIncrementer < 1.0f && x < numLinesToDraw - 1)
			{
				// Do linear interpolation				
				float r1 = fftData.get((int)currentBin);
								
				r1 = MathHelper.clamp(r1 * 1.0f, 0.0f, 1.0f);
				// The 0.3 power lifts small magnitudes strongly: 0.01 becomes about 0.251 and 0.5
				// about 0.812.
				r1 = (float)Math.pow(r1, 0.3);
				
				// Make minimum visible point one pixel
				r1 = MathHelper.clamp(r1, (2.0f / (float)targetBuffer.GetHeight()) / 2.0f, 1.0f);
				
				float r2 = fftData.get((int)currentBin+1);
				
				r2 = MathHelper.clamp(r2 * 1.0f, 0.0f, 1.0f);
				r2 = (float)Math.pow(r2, 0.3);
				
				// Make minimum visible point one pixel
				r2 = MathHelper.clamp(r2, (2.0f / (float)targetBuffer.GetHeight()) / 2.0f, 1.0f);
				
				// Determine fraction
				float fracPart = currentBin - (float)Math.floor(currentBin);
				
				// Linear weights: at currentBin 1.44375, bin 1 counts 0.55625 and bin 2 counts
				// 0.44375.
				float rf1 = 1.0f - fracPart;
				float rf2 = fracPart;
				
				r = (r1 * rf1) + (r2 * rf2);				
			}
			else
			{
				// The actual bin we need to sample from
				r = fftData.get((int)currentBin);
				
				r = MathHelper.clamp(r * 1.0f, 0.0f, 1.0f);
				r = (float)Math.pow(r, 0.3);
				
				// Make minimum visible point one pixel
				r = MathHelper.clamp(r, (2.0f / (float)targetBuffer.GetHeight()) / 2.0f, 1.0f);
			}
						
			
			// The smallest r is 1/h, half a pixel, so a silent bin still shows a one-pixel line
			// from -r to r, e.g. 1/480 = 0.00208 on a 480-high buffer.
			float topY = r;
			float bottomY = -r;
			
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 0] = xCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 1] = topY;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 2] = 0.0f;   
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 3] = 0.0f;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 4] = 0.0f;			
			
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 5] = xCoord;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 6] = bottomY;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 7] = 0.0f;
			// The bottom vertex has texture coordinates (1,1) and the top (0,0), so the texture is
			// sampled diagonally along each line.
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 8] = 1.0f;
			m_SimpleOsc_VLines_VertexBufferJava[x * 5 * 2 + 9] = 1.0f;

			currentBin += binIncrementer;
		}

		// Upload to the native buffer
		m_SimpleOsc_VLines_VertexBufferNative.position(0);
		m_SimpleOsc_VLines_VertexBufferNative.put(m_SimpleOsc_VLines_VertexBufferJava);
		m_SimpleOsc_VLines_VertexBufferNative.position(0);

		// Go apply
		Shader textureBlitShader = m_TextureBlitShader;

		int shaderProgram = textureBlitShader.get_program();
		GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);		

		// Bind our texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_NexusSpectrumRangeHandle); checkGlError("glBindTexture", true, true);
		
		GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0); checkGlError("glUniform1i", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(shaderProgram, "mulColor"), 1.0f, 1.0f, 1.0f, 1.0f); checkGlError("glUniform4f", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		// We're going to render in to this vertex array now!
		m_SimpleOsc_VLines_VertexBufferNative.position(0);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "aPosition"), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_SimpleOsc_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "aPosition")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		
		m_SimpleOsc_VLines_VertexBufferNative.position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
		GLES20.glVertexAttribPointer(GLES20.glGetAttribLocation(shaderProgram, "textureCoord"), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_SimpleOsc_VLines_VertexBufferNative); checkGlError("glVertexAttribPointer", m_bShaderErrorsAreFatal, m_bLogShaderErrors);
		GLES20.glEnableVertexAttribArray(GLES20.glGetAttribLocation(shaderProgram, "textureCoord")); checkGlError("glEnableVertexAttribArray", m_bShaderErrorsAreFatal, m_bLogShaderErrors);	
		
		// We're passing lines!
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, numLinesToDraw * 2); checkGlError("glDrawArrays", true, true);
					
		GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
		
		// Restore position of array!
		m_SimpleOsc_VLines_VertexBufferNative.position(0);

		// draw a horizontal line
		m_TmpColor[0] = 1.0f;
		m_TmpColor[1] = 1.0f;
		m_TmpColor[2] = 1.0f;
		
		// The horizontal line stops one pixel short of the right edge, at 1 - 2/width.
		float x1 = 1.0f-2.0f/(float)targetBuffer.GetWidth();
		
		float y0 = 0.0f;
		float y1 = 0.0f;
		
		// DrawLine uses the colored point shader with the white scratch colour set just above.
		DrawLine(-1.0f, y0, x1, y1, m_TmpColor, 1.0f);
		
		targetBuffer.StopRenderingToMe();
	}
	
    /**
     * Draws prevFrame into targetBuffer through the free-warp shader, passing centre, scales and
     * vortex parameters unchanged; a single fatal check after all six uniforms reports any of
     * their errors.
     */
    public void VaryWarp(FrameBuffer prevFrame, FrameBuffer targetBuffer, float warpCenterX, float warpCenterY, float scaleX, float scaleY, float vortexRadius, float vortexStrength)
    {
			GLES20.glViewport(0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight()); checkGlError("glViewport", true, true);
			
			targetBuffer.StartRenderingToMe(); checkGlError("targetBuffer.StartRenderingToMe", true, true);
			
			Shader freeWarpShader = m_FreeWarpShader;
			
			int shaderProgram = freeWarpShader.get_program();
			
			GLES20.glUseProgram(shaderProgram); checkGlError("glUseProgram", true, true);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0); checkGlError("glActiveTexture", true, true);
			
			prevFrame.BindAsTexture();
			
			checkGlError("BindAsTexture", true, true);
			
			GLES20.glUniform1i(GLES20.glGetUniformLocation(shaderProgram, "texture1"), 0);			
			
			GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "warpCenterX"), warpCenterX);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "warpCenterY"), warpCenterY);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "scaleX"), scaleX);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "scaleY"), scaleY);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "vortexRadius"), vortexRadius);
			GLES20.glUniform1f(GLES20.glGetUniformLocation(shaderProgram, "vortexStrength"), vortexStrength);
			checkGlError("glUniform1X", true, true);
			
			RenderTexturedQuad(shaderProgram);
			
			GLES20.glUseProgram(0); checkGlError("glUseProgram", true, true);
			
			targetBuffer.StopRenderingToMe();
			
			checkGlError("StopRenderingToMe", true, true);
	} 
    
    public static String GetBla()
    {
    	// Creates a new String object from the same literal on every call, so callers get distinct
    	// but equal instances.
    	return new String("BAQADIwm8wQ5Z49t0qIk2IXV8ZVnqb2wfjLOtH6Qunz7a7iXqIsr/+FwX9ygdZ4HqNAAnCUuKKsw7NTEasGUBrghJuEx6OP5KdBpWvO7Fznh2I2SxaN2dLZqd4UBycaW8ErCRj7xcmA2APjprIb2pXxI5jZT63yk5lSvfA/tYdig5dtHknpF6zkGHeTHDQW/jj17N8ppqJYNzhw/aqS8RU42F45Sss8o/a/bETSbi3wceTZZkX8FWg/igZ22qhnPpFGUCSdVVe/aiyHbcDFMnhFNDy10P1tHwPv0QDvdNi0Qe3Z8mLDACIxz5htflPI1jhuNMD+S82VYPTANCp9ckRP4rpXuAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM");
    }
}
