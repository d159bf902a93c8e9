/*
 * Renders an audio-reactive sphere with OpenGL ES 2.0 by building a subdivided octahedron on the
 * unit sphere and writing each triangle's vertex positions and colors directly into the model's
 * native vertex buffer. InitOGL must run first: it stores the audio source and bitmap helper,
 * builds the model and sets up the camera and light. Each DrawFrameOGL call renders the rotating
 * model, then calls UpdateModelVertices, so each frame's audio only shows on the next draw.
 * Per-triangle scales rise to the audio level and decay back to 1, and the same scale blends each
 * triangle's color from white toward a six-entry color table.
 */
package nils.visualisator5000;

import android.app.Application;
import android.content.Context;
import android.opengl.GLES20;
import android.view.MotionEvent;

import java.nio.FloatBuffer;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import nils.engine5000.BaseModel;
import nils.engine5000.Camera;
import nils.engine5000.FrameBuffer;
import nils.engine5000.OpenGLhelper;
import nils.engine5000.PointLight;
import nils.engine5000.Triangle;

public class VIS_3D_BallOscSmooth implements IVisualiser
{
	private ISoundRecorder m_AudioSource = null;
	private Context m_Context;
	private int m_Width, m_Height;

	// Rotation
	private float m_Xangle = 0.0f;
	/**
	 * Angles advance by rate times elapsed in DrawFrameOGL and are wrapped modulo 2π there.
	 */
	private float m_Yangle = 0.0f;
	private float m_Zangle = 0.0f;
	private float m_LightAngle = 0.0f;

	// Arrays/objects holding the relevant rendering data for the geometry
	private Vector3f[]	m_ColorLUT;

	/**
	 * One triangle's three vertices sit at floats 0, 11 and 22 of its 33-float block in this
	 * model's native buffer; GenerateGeoSphere and OffsetTriangle both depend on that layout.
	 */
	protected BaseModel		m_BallModel;

	protected BitmapHelperOGL m_BitmapHelperOGL	= null;
	protected Camera          m_Camera			= new Camera();
	protected PointLight	  m_Light			= new PointLight();
	/**
	 * When a frame is held, DrawFrameOGL uses it as the background and copies each finished frame
	 * back into it; FreeDataOGL returns it to the pool.
	 */
	private	FrameBuffer		  m_PrevFrame		= null;

	/**
	 * Held scale per triangle, never below 1, raised instantly by louder samples and lowered by
	 * OffsetTriangle's decay.
	 */
	protected float[] m_triScalePrevValue;

	/**
	 * Scratch array that is refilled for every three-float write into the vertex buffer.
	 */
	private float[] m_TmpFloatBuf3 = new float[3];
	/**
	 * Unscaled positions, three entries per triangle. Scaling always starts from these, so scales
	 * never compound across frames.
	 */
	protected Vector3f[] m_triVertBackup;
	protected Vector3f m_TmpVector = new Vector3f();
	private Vector3f position = new Vector3f();
	private Vector3f m_TmpColor = new Vector3f();
	private Vector3f m_TmpColor2 = new Vector3f();

	public void onTouch( MotionEvent event, int eventWidth, int eventHeight )
	{
	}

	/**
	 * Needs a height above zero: a height of 0 makes the float aspect ratio infinite or NaN.
	 */
	public void InitOGL( int width, int height, ISoundRecorder audioSource, Context context, BitmapHelperOGL bitmaphelper, MainActivity mainactivity )
	{
		m_BitmapHelperOGL	= bitmaphelper;
		m_Context			= context;
		m_AudioSource		= audioSource;
		m_Width				= width;
		m_Height			= height;

		// Indexed by triIndex % 6 in OffsetTriangle, so neighbouring triangles cycle through the
		// six colors.
		m_ColorLUT = new Vector3f[6];
		m_ColorLUT[0] = new Vector3f(1,0,0);
		m_ColorLUT[1] = new Vector3f(1,0.54509807f,0);
		m_ColorLUT[2] = new Vector3f(0.99215686f,1,0);
		m_ColorLUT[3] = new Vector3f(0.3529412f,1,0);
		m_ColorLUT[4] = new Vector3f(0,0.54509807f,1);
		m_ColorLUT[5] = new Vector3f(0.7058824f,0.3529412f,0.9843137f);

		// Three subdivisions take 8 triangles to 512 and 6 vertices to 510; see Subdivide for the
		// counts.
		m_BallModel = GenerateGeoSphere(3);
		
		m_BallModel.SetPosition(new Vector3f(0,0,0));
		m_BallModel.GetMaterialReference().m_bHasSpecular = false;
		m_BallModel.GetMaterialReference().m_bLit = true;
		m_BallModel.GetMaterialReference().m_bUseTexture = false;
		m_BallModel.GetMaterialReference().m_bUseVertexColors = true;

		float aspectRatio = m_Width / (float)m_Height;
		m_Camera = new Camera();
		
		m_Camera.CreatePerspectiveProjectionFOVX( 90.0f, aspectRatio, 0.1f, 50.0f );
		m_Camera.SetPosition( new Vector3f(0,0.2f,1.3f) );
		
		m_Light = new PointLight();
		// Only x and y are moved in DrawFrameOGL, so z stays at 2.0.
		m_Light.m_Position.set(0,0,2.0f);
		m_Light.m_Ambient = 0.0f;
		m_Light.m_Color.set(1,1,1);
		m_Light.m_FalloffDistance = 1000;
	}

	public void AllocateDataOGL( Application application )
	{
		m_PrevFrame = null;
	}

	public void FreeDataOGL()
	{
		if ( m_PrevFrame != null )
		{
			// Nulling the field makes a second FreeDataOGL call skip the release.
			m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer( m_PrevFrame );
			m_PrevFrame = null; 
		}
	}
	
	/**
	 * Builds a unit octahedron, splits it numSubdivisions times and fills white colors, zero UVs
	 * and radial normals. It then snapshots each triangle's vertex positions from the native
	 * buffer into m_triVertBackup and resets every held scale to 1. These arrays are sized by the
	 * triangle count, so calling it again replaces both.
	 */
	protected BaseModel GenerateGeoSphere( int numSubdivisions )
	{
		int numSubd = numSubdivisions;
		
		Vector3f[] vertices = new Vector3f[6];
		Triangle[] triangles = new Triangle[8];
		
		vertices[0] = new Vector3f( 0,  1,  0 );
		
		vertices[1] = new Vector3f( -1,  0, -1 );
		vertices[2] = new Vector3f( -1,  0,  1 );
		vertices[3] = new Vector3f(  1,  0,  1 );
		vertices[4] = new Vector3f(  1,  0, -1 );
		
		vertices[5] = new Vector3f( 0, -1,  0 );
		
		// Pushes the four equatorial corners onto the unit sphere, e.g. (-1,0,-1) becomes about
		// (-0.7071,0,-0.7071).
		for ( int i=0; i<vertices.length; i++ )
			vertices[i].normalize();
		
		// Top of octahedron
		triangles[0] = new Triangle( 0, 1, 2, 0, 0 ,0, 0, 1, 2, 0, 1, 2 );
		triangles[1] = new Triangle( 0, 2, 3, 0, 0 ,0, 0, 2, 3, 0, 2, 3 );
		triangles[2] = new Triangle( 0, 3, 4, 0, 0 ,0, 0, 3, 4, 0, 3, 4 );
		triangles[3] = new Triangle( 0, 4, 1, 0, 0 ,0, 0, 4, 1, 0, 4, 1 );
		
		// Bottom of octahedron
		triangles[4] = new Triangle( 5, 2, 1, 0, 0 ,0, 5, 2, 1, 5, 2, 1 );
		triangles[5] = new Triangle( 5, 3, 2, 0, 0 ,0, 5, 3, 2, 5, 3, 2 );
		triangles[6] = new Triangle( 5, 4, 3, 0, 0 ,0, 5, 4, 3, 5, 4, 3 );
		triangles[7] = new Triangle( 5, 1, 4, 0, 0 ,0, 5, 1, 4, 5, 1, 4 );

		// Subdivide returns both arrays through Holder objects, which are unpacked again after
		// each pass.
		for ( int i=0; i<numSubd; i++ )
		{
			Holder<Triangle[]> ht = new Holder<Triangle[]>();
			ht.value = triangles;	
			Holder<Vector3f[]> hv = new Holder<Vector3f[]>();
			hv.value = vertices;
			
			Subdivide( ht, hv );
			
			triangles = ht.value;
			vertices  = hv.value;
		}
		
		// Now that we're done subdividing, we need all the shading information for the model
		Vector3f[] vertexNormals= new Vector3f[vertices.length];
		Vector2f[] vertexUVs	= new Vector2f[vertices.length];
		Vector3f[] vertexColors	= new Vector3f[vertices.length];
				
		GenerateNormals	( vertices, triangles, vertexNormals );
		GenerateUVs		( vertices, triangles, vertexUVs );
		GenerateColors	( vertices, triangles, vertexColors );
		
		BaseModel model = new BaseModel( vertices, vertexNormals, vertexUVs, vertexColors, triangles );

		// Backup the original vertex positions to be used as a base to scale the triangles from
		m_triVertBackup = new Vector3f[triangles.length*3];
		
		int mOfs = 0;

		FloatBuffer vertBuf = model.GetNativeVertexBufferReference();

		for ( int i=0; i<triangles.length; i++ )
		{
			m_triVertBackup[i*3+0] = new Vector3f();
			m_triVertBackup[i*3+1] = new Vector3f();
			m_triVertBackup[i*3+2] = new Vector3f();
			
			// Floats 0-2, 11-13 and 22-24 of each 33-float block are the positions of the
			// triangle's three vertices.
			m_triVertBackup[i*3+0].x = vertBuf.get( i*33+mOfs+ 0 );
			m_triVertBackup[i*3+0].y = vertBuf.get( i*33+mOfs+ 1 );
			m_triVertBackup[i*3+0].z = vertBuf.get( i*33+mOfs+ 2 );
			
			m_triVertBackup[i*3+1].x = vertBuf.get( i*33+mOfs+11 );
			m_triVertBackup[i*3+1].y = vertBuf.get( i*33+mOfs+12 );
			m_triVertBackup[i*3+1].z = vertBuf.get( i*33+mOfs+13 );
			
			m_triVertBackup[i*3+2].x = vertBuf.get( i*33+mOfs+22 );
			m_triVertBackup[i*3+2].y = vertBuf.get( i*33+mOfs+23 );
			m_triVertBackup[i*3+2].z = vertBuf.get( i*33+mOfs+24 );
		}
		
		m_triScalePrevValue = new float[triangles.length];
		for ( int i=0; i<triangles.length; i++ )
			m_triScalePrevValue[i] = 1.0f;
		
		return model;
	}
	
	/**
	 * Splits each triangle into four by its edge midpoints and replaces both Holder values with
	 * the new arrays.
	 */
	private void Subdivide( Holder<Triangle[]> triangles, Holder<Vector3f[]> vertices )
	{
		Triangle[] t = triangles.value;
		Vector3f[] v = vertices.value;
		
		Triangle[] newt = new Triangle[t.length*4];
		// Each triangle adds three midpoints that neighbours do not share. So one pass on 8
		// triangles and 6 vertices gives 32 triangles and 6 + 24 = 30 vertices.
		Vector3f[] newVerts = new Vector3f[v.length + t.length*3];
		
		int nextVertexIndex = 0;
		
		// Old vertices keep their indices, so the new triangles can still refer to the parent
		// corners.
		for ( int i=0; i<v.length; i++ )
			newVerts[i] = v[i];
		
		nextVertexIndex = v.length;
		
		for ( int i=0; i<t.length; i++ )
		{
			Vector3f v0, v1, v2;
			
			v0 = v[ t[i].m_VertexIndices[0] ];
			v1 = v[ t[i].m_VertexIndices[1] ];
			v2 = v[ t[i].m_VertexIndices[2] ];
			
			// Normalizing each midpoint moves it from the flat face onto the unit sphere.
			newVerts[nextVertexIndex  ] = new Vector3f( (v0.x + v1.x)/2, (v0.y + v1.y)/2, (v0.z + v1.z)/2 );
			newVerts[nextVertexIndex+1] = new Vector3f( (v1.x + v2.x)/2, (v1.y + v2.y)/2, (v1.z + v2.z)/2 );
			newVerts[nextVertexIndex+2] = new Vector3f( (v2.x + v0.x)/2, (v2.y + v0.y)/2, (v2.z + v0.z)/2 );
			newVerts[nextVertexIndex  ].normalize();
			newVerts[nextVertexIndex+1].normalize();
			newVerts[nextVertexIndex+2].normalize();
			
			int iv0, iv1, iv2, iv0_new, iv1_new, iv2_new;
			
			iv0 = t[i].m_VertexIndices[0];
			iv1 = t[i].m_VertexIndices[1];
			iv2 = t[i].m_VertexIndices[2];
			
			// New indices follow the copied vertices in blocks of three per parent. The four
			// children fill slots i*4 to i*4+3: one at each corner plus the middle triangle.
			iv0_new = nextVertexIndex;
			iv1_new = nextVertexIndex+1;
			iv2_new = nextVertexIndex+2;

			// Top triangle
			newt[i*4 + 0] = new Triangle( 
											iv0,
											iv0_new,
											iv2_new,
											
											iv0,
											iv0_new,
											iv2_new,
											
											iv0,
											iv0_new,
											iv2_new,
											
											iv0,
											iv0_new,
											iv2_new
										);
			// Left bottom triangle
			newt[i*4 + 1] = new Triangle(
											iv0_new,
											iv1,
											iv1_new,
											
											iv0_new,
											iv1,
											iv1_new,
											
											iv0_new,
											iv1,
											iv1_new,
											
											iv0_new,
											iv1,
											iv1_new
										);
			// Right bottom triangle
			newt[i*4 + 2] = new Triangle( 
											iv2_new,
											iv1_new,
											iv2,
											
											iv2_new,
											iv1_new,
											iv2,
											
											iv2_new,
											iv1_new,
											iv2,
											
											iv2_new,
											iv1_new,
											iv2
										);
			// Center bottom triangle
			newt[i*4 + 3] = new Triangle( 
											iv2_new,
											iv0_new,
											iv1_new,
											
											iv2_new,
											iv0_new,
											iv1_new,
											
											iv2_new,
											iv0_new,
											iv1_new,
											
											iv2_new,
											iv0_new,
											iv1_new
										);
			nextVertexIndex += 3;
		}
					
		triangles.value = newt;
		vertices.value = newVerts;
	}
	
	/**
	 * White placeholders; OffsetTriangle overwrites the color of each triangle it updates.
	 */
	private void GenerateColors( Vector3f[] vertices, Triangle[] triangles, Vector3f[] vertexColors )
	{
		for ( int i=0; i<vertexColors.length; i++ )
			vertexColors[i] = new Vector3f(1,1,1);
	}
	
	private void GenerateUVs( Vector3f[] vertices, Triangle[] triangles, Vector2f[] vertexUVs )
	{
		for ( int i=0; i<vertexUVs.length; i++ )
			vertexUVs[i] = new Vector2f(0,0);
	}
	
	/**
	 * The sphere is centred on the origin, so a normalized position is its outward normal.
	 */
	private void GenerateNormals( Vector3f[] vertices, Triangle[] triangles, Vector3f[] vertexNormals )
	{
		for ( int i=0; i<vertexNormals.length; i++ )
		{
			vertexNormals[i] = new Vector3f(vertices[i]);
			vertexNormals[i].normalize();
		}	
	}

	/**
	 * Angles, the light path and held scales all advance by elapsed, so animation speed follows
	 * time rather than frame rate.
	 */
	public void DrawFrameOGL( FrameBuffer targetBuffer, double elapsed )
	{
		GLES20.glViewport( 0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight() );

		// Skip the writing if we have no previous frame
		if ( m_PrevFrame != null )
		{
			// Fills the target from the held frame with factors of 0.95, so only depth is cleared
			// below.
			m_BitmapHelperOGL.DarkenByFactorScaled( m_PrevFrame, targetBuffer, 0.95f, 0.95f, 0.95f );
			targetBuffer.StartRenderingToMe();
			
			GLES20.glViewport( 0, 0, targetBuffer.GetWidth(), targetBuffer.GetHeight() );
			GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
			
			GLES20.glDepthMask(true);
			GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT );
		}
		else
		{
			targetBuffer.StartRenderingToMe();
			GLES20.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
			
			GLES20.glDepthMask(true);
			// With no previous frame there is no background to keep, so color is cleared too.
			GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT );
		}

		// The shader is fetched and assigned every frame.
		m_BallModel.GetMaterialReference().SetShader( m_BitmapHelperOGL.GetShader(  5 ) );

		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		// Every frame resets the camera to (0,0,2.5) with no rotation, replacing the position set
		// in InitOGL.
		position.set(0,0,2.5f);
		m_Camera.SetPosition( position );
		m_Camera.SetRotationFromEulerAngles( 0, 0, 0 );
		// The light traces x = sin(0.9a), y = cos(0.6a) at z = 2.0.
		m_LightAngle += 0.25f*elapsed;
		m_Light.m_Position.x = (float)Math.sin(m_LightAngle*0.9f);
		m_Light.m_Position.y = (float)Math.cos(m_LightAngle*0.6f);
		
		m_Xangle += 0.35f*elapsed;
		m_Yangle += 0.45f*elapsed;
		m_Zangle += 0.50f*elapsed;
		
		m_Xangle = (float)(m_Xangle % (Math.PI*2.0f));
		m_Yangle = (float)(m_Yangle % (Math.PI*2.0f));
		m_Zangle = (float)(m_Zangle % (Math.PI*2.0f));

		// DRAW CENTER SPHERE
		m_BallModel.SetRotationFromEulerAngles( m_Xangle, m_Yangle, m_Zangle );
		m_BallModel.Render( m_Camera, m_Light, null );
		
		// Runs after Render, so these vertex changes appear in the next frame.
		UpdateModelVertices( elapsed );
		
		targetBuffer.StopRenderingToMe();

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);

		if ( m_PrevFrame != null )
			m_BitmapHelperOGL.CopyBuffer( targetBuffer, m_PrevFrame );

		OpenGLhelper.checkGlError("End of 3D_SpikeBall frame", true, true );
	}

	public void CloseOGL()
	{
	}

	public boolean canHandleDoubleScreenSize()
	{
		return true;
	}

	/**
	 * Spreads the samples evenly over the triangles. Example: 1024 samples and 512 triangles gives
	 * 512 points, and triangle i gets sample 2i. With 256 samples, only every second triangle is
	 * updated, and the others keep their held scale untouched.
	 */
	private void UpdateModelVertices( double elapsed )
	{
		FloatBuffer vertBuf = m_BallModel.GetNativeVertexBufferReference();

		int numTriangles = m_triVertBackup.length/3;
		// Empty wave data gives zero points and no updates.
		int numPoints = Math.min( m_AudioSource.GetWaveData( false ).m_WaveData.length, numTriangles );

		for ( int i=0; i<numPoints; i++ )
		{
			float waveDataRatio = (float)m_AudioSource.GetWaveData( false ).m_WaveData.length / numPoints; 
			float triIndexRatio = (float)numTriangles / numPoints;
			
			short sample = m_AudioSource.GetWaveData( false ).m_WaveData[(int)(i * waveDataRatio)];
			int triIndex = (int)(i * triIndexRatio);
			
			// Maps the sample's magnitude to a scale from 1 to about 1.5. For example, a sample of
			// 16384 gives about 1.25.
			float triScaleValue = 1.0f + Math.abs( sample / ((float)Short.MAX_VALUE) ) * 0.5f;
			
			OffsetTriangle( vertBuf, triIndex, triScaleValue, elapsed );
		}
	}
	
	/**
	 * Keeps a peak-hold scale for one triangle, writes its three vertices as backup times scale,
	 * and sets their colors from the same scale.
	 */
	private void OffsetTriangle( FloatBuffer vertBuf, int triIndex, float triScale, double elapsed )
	{
		vertBuf.position( 0 );

		// Compares against the held value before decay. Example: held 1.4, new 1.3, elapsed 0.5
		// gives 1.4 - 0.15 = 1.25, below the new sample.
		if ( triScale > m_triScalePrevValue[triIndex] )
			m_triScalePrevValue[triIndex] = triScale;
		else
		{
			m_triScalePrevValue[triIndex] -= 0.3*elapsed;
			if ( m_triScalePrevValue[triIndex] < 1.0f )
				m_triScalePrevValue[triIndex] = 1.0f;
		}
		
		float scale = m_triScalePrevValue[triIndex];

		// Update the three points of the triangle that needs offsetting
		int mOfst = triIndex*33;
		
		// Multiplying a position by the scale moves the vertex along the line from the model
		// origin, pushing the triangle outward.
		m_TmpFloatBuf3[0] = m_triVertBackup[triIndex*3 + 0].x * scale;
		m_TmpFloatBuf3[1] = m_triVertBackup[triIndex*3 + 0].y * scale;
		m_TmpFloatBuf3[2] = m_triVertBackup[triIndex*3 + 0].z * scale;
		BufferHelper.copyJni( m_TmpFloatBuf3, vertBuf, 3, 0, mOfst+0+0 );

		m_TmpFloatBuf3[0] = m_triVertBackup[triIndex*3 + 1].x * scale;
		m_TmpFloatBuf3[1] = m_triVertBackup[triIndex*3 + 1].y * scale;
		m_TmpFloatBuf3[2] = m_triVertBackup[triIndex*3 + 1].z * scale;
		BufferHelper.copyJni( m_TmpFloatBuf3, vertBuf, 3, 0, mOfst+11+0 );

		m_TmpFloatBuf3[0] = m_triVertBackup[triIndex*3 + 2].x * scale;
		m_TmpFloatBuf3[1] = m_triVertBackup[triIndex*3 + 2].y * scale;
		m_TmpFloatBuf3[2] = m_triVertBackup[triIndex*3 + 2].z * scale;
		BufferHelper.copyJni( m_TmpFloatBuf3, vertBuf, 3, 0, mOfst+22+0 );

		// CALCULATE COLOR
		m_TmpColor = m_ColorLUT[triIndex % (6)];

		m_TmpColor2.x = 1;
		m_TmpColor2.y = 1;
		m_TmpColor2.z = 1;
				
		// Gives 0 at scale 1, 0.5 at 1.25 and 1 from 1.5, used as the blend factor from white
		// toward the table color.
		float lerpVal = (scale-1.0f) * 2.0f;
		lerpVal = MathHelper.clamp( lerpVal, 0.0f, 1.0f );
		
		float r, g, b;
		r = MathHelper.lerp( m_TmpColor2.x, m_TmpColor.x, lerpVal );
		g = MathHelper.lerp( m_TmpColor2.y, m_TmpColor.y, lerpVal );
		b = MathHelper.lerp( m_TmpColor2.z, m_TmpColor.z, lerpVal );	
		
		m_TmpFloatBuf3[0] = r;
		m_TmpFloatBuf3[1] = g;
		m_TmpFloatBuf3[2] = b;
		
		// Float 8 of each vertex's eleven is where the vertex color starts; all three vertices get
		// the same color.
		BufferHelper.copyJni( m_TmpFloatBuf3, vertBuf, 3, 0, triIndex*33 + 0 + 8 );
		BufferHelper.copyJni( m_TmpFloatBuf3, vertBuf, 3, 0, triIndex*33 + 11+ 8 );
		BufferHelper.copyJni( m_TmpFloatBuf3, vertBuf, 3, 0, triIndex*33 + 22+ 8 );
	}
}
