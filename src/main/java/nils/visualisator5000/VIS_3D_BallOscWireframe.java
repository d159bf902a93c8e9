/*
 * Draws an audio-reactive ball: a geodesic sphere built from an octahedron is spun every frame,
 * and each triangle is pushed outward by the size of an audio sample, then tinted from white
 * toward a six-entry palette as it grows. InitOGL builds the mesh, camera and light.
 * AllocateDataOGL takes a frame buffer from the pool that DrawFrameOGL darkens and draws over to
 * leave fading trails, and FreeDataOGL returns it. On each frame the model is rendered first and
 * its native vertex buffer is rewritten afterwards. m_triVertBackup and m_triScalePrevValue,
 * filled by GenerateGeoSphere, hold per-triangle rest positions and decaying scales that the
 * update methods read and write.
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

public class VIS_3D_BallOscWireframe implements IVisualiser {

    private ISoundRecorder m_AudioSource = null;
    private Context m_Context = null;

    private int m_Width;
    private int m_Height;

    private float m_Xangle = 0f, m_Yangle = 0f, m_Zangle = 0f;
    protected BitmapHelperOGL m_BitmapHelperOGL = null;

    protected Camera m_Camera = new Camera();
    protected PointLight m_Light = new PointLight();

    private FrameBuffer m_PrevFrame = null;
    private float[] m_TmpFloatBuf3 = new float[3];
    protected Vector3f m_TmpVector = new Vector3f();
    private Vector3f m_TmpColor = new Vector3f();
    private Vector3f m_TmpColor2 = new Vector3f();
    /**
     * Six palette colours, filled in InitOGL and picked by triangle index modulo 6 in
     * OffsetTriangle.
     */
    private Vector3f[] m_ColorLUT;

    protected BaseModel      m_BallModel;
    protected Vector3f[]     m_triVertBackup; // Backup of all vertices, to preserve pristine state.
    protected float[]        m_triScalePrevValue; // Per-triangle scale, falling back smoothly after audio peaks.

    @Override
    public void InitOGL(int width, int height, ISoundRecorder audioSource, Context context, BitmapHelperOGL bitmapHelper, MainActivity mainactivity) {
        m_BitmapHelperOGL = bitmapHelper;
        m_Context = context;
        m_AudioSource = audioSource;
        m_Width = width;
        m_Height = height;

        // Make a colour LUT.
        m_ColorLUT  = new Vector3f[6];
        m_ColorLUT[0] = new Vector3f(1.0f, 0.2f,  0.2f);
        m_ColorLUT[1] = new Vector3f(1.0f, 0.545098f,  0.180392f);
        m_ColorLUT[2] = new Vector3f(0.992157f, 1.0f,  0.180392f);
        m_ColorLUT[3] = new Vector3f(0.352941f, 1.0f,  0.180392f);
        m_ColorLUT[4] = new Vector3f(0.180392f, 0.545098f,  1.0f);
        m_ColorLUT[5] = new Vector3f(0.819607f, 0.505882f,  0.984313f);


        // Three passes turn the 8 octahedron triangles into 8*4^3 = 512. GenerateGeoSphere also
        // fills m_triVertBackup and m_triScalePrevValue, so it must run before any frame is drawn.
        m_BallModel = GenerateGeoSphere(3);
        m_BallModel.SetPosition(new  Vector3f(0f, 0f, 0f));
        m_BallModel.GetMaterialReference().m_bHasSpecular = false;
        m_BallModel.GetMaterialReference().m_bLit = true;
        m_BallModel.GetMaterialReference().m_bUseTexture = false;
        // Vertex colours are switched on here, and OffsetTriangle writes its tints into the colour
        // slots of the vertex buffer.
        m_BallModel.GetMaterialReference().m_bUseVertexColors = true;

        final float aspectRatio =  (float)m_Width / (float)m_Height;
        m_Camera = new Camera();
        m_Camera.CreatePerspectiveProjectionFOVX(90.0f, aspectRatio, 0.1f, 50.0f);
        // DrawFrameOGL sets the camera to (0, 0, 2.5) on every frame, so this start position is
        // replaced before the first render.
        m_Camera.SetPosition(new Vector3f(0f, 0.2f, 1.3f));

        m_Light = new PointLight();
        m_Light.m_Position.set(0f, 1f, 2f);
        m_Light.m_Ambient = 0.00f;
        m_Light.m_Color.set(1f, 1f, 1f);
        m_Light.m_FalloffDistance = 1000f;
    }

    @Override
    public void AllocateDataOGL(Application app) {
        try {
            // Takes a buffer the size of the output and clears it to black; it keeps the previous
            // frame for the trail effect.
            m_PrevFrame = m_BitmapHelperOGL.m_fbPool.GetBuffer(m_Width, m_Height, true, false);
            m_BitmapHelperOGL.FillBuffer(m_PrevFrame, 0.0f, 0f, 0f);
        }
        catch (OutOfMemoryError ex) {
            // Without memory for it, DrawFrameOGL falls back to clearing each frame, so the ball
            // is drawn without trails.
            m_PrevFrame = null;
        }
    }

    @Override
    public void FreeDataOGL() {
        // Nulling the field after release makes a second call do nothing and switches DrawFrameOGL
        // to the plain clearing path.
        if (m_PrevFrame != null) {
            m_BitmapHelperOGL.m_fbPool.ReleaseFrameBuffer(m_PrevFrame);
            m_PrevFrame = null;
        }
    }

    private double totalElapsed = 0;
    /**
     * Reused on every frame instead of allocating a new vector.
     */
    private Vector3f position = new Vector3f();
    @Override
    public void DrawFrameOGL(FrameBuffer buffer, double elapsed) {

        GLES20.glViewport(0, 0, buffer.GetWidth(), buffer.GetHeight());
        // With a stored previous frame, a darkened copy of it is written into the target first and
        // only depth is cleared, so older frames fade out behind the new one instead of being
        // wiped.
        if (m_PrevFrame != null) {
            m_BitmapHelperOGL.DarkenByFactorScaled(m_PrevFrame, buffer, 0.9f, 0.95f, 0.95f);
            buffer.StartRenderingToMe();
            GLES20.glViewport(0, 0, buffer.GetWidth(), buffer.GetHeight());
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glDepthMask(true);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        }
        else {
            buffer.StartRenderingToMe(); // Render directly into the backbuffer.
            GLES20.glClearColor(0, 0, 0, 1);
            GLES20.glDepthMask(true);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        m_BallModel.GetMaterialReference().SetShader(m_BitmapHelperOGL.GetShader(9));
        // With culling off, faces are drawn whichever way they wind, and depth testing keeps the
        // nearer faces of the ball in front.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        position.set(0f, 0f, 2.5f);
        m_Camera.SetPosition(position);
        m_Camera.SetRotationFromEulerAngles(0f, 0f, 0f);

        totalElapsed += elapsed;

        // Angles advance by 0.35, 0.45 and 0.5 radians per unit of elapsed and are wrapped below
        // 2π so the floats stay small over long runs; for example, 6.3 wraps to about 0.017.
        m_Xangle += 0.35f * elapsed;
        m_Yangle += 0.45f * elapsed;
        m_Zangle += 0.5  * elapsed;
        m_Xangle = (float)(m_Xangle % (Math.PI*2.0));
        m_Yangle = (float)(m_Yangle % (Math.PI*2.0));
        m_Zangle = (float)(m_Zangle % (Math.PI*2.0));
        m_BallModel.SetRotationFromEulerAngles(m_Xangle, m_Yangle, m_Zangle);

        m_BallModel.Render(m_Camera, m_Light, null);

        // The vertex rewrite comes after Render, so the shape computed here is first used by the
        // next frame's Render call.
        UpdateModelVertices(elapsed);

        buffer.StopRenderingToMe();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // The finished frame becomes next frame's darkened background.
        if (m_PrevFrame != null)
            m_BitmapHelperOGL.CopyBuffer(buffer, m_PrevFrame);

        OpenGLhelper.checkGlError("End of 3D_SpikeBall frame", true, true);
    }

    @Override
    public void CloseOGL() {

    }

    @Override
    public boolean canHandleDoubleScreenSize() {
        return true;
    }

    @Override
    public void onTouch(MotionEvent event, int screenWidth, int screenHeight) {

    }

    /**
     * Builds a unit geodesic sphere by normalising an octahedron and subdividing it the given
     * number of times, then wraps it in a BaseModel and captures per-triangle rest positions from
     * the model's native vertex buffer. Midpoints are not shared between neighbouring triangles,
     * so each pass adds three vertices per triangle: 6, 30, 126 and then 510 vertices over three
     * passes.
     */
    protected BaseModel GenerateGeoSphere(int subdivisions) {

        // First create the octahedron: a square pyramid on top of an inverted one.
        Vector3f[] vertices = new Vector3f[6];
        Triangle[] triangles = new Triangle[8];

        // The four equator points lie at distance √2 and are normalised below; the two poles are
        // already of unit length.
        vertices[0] = new Vector3f(0f, 1f, 0f);
        vertices[1] = new Vector3f(-1f, 0f, -1f);
        vertices[2] = new Vector3f(-1f, 0f, 1f);
        vertices[3] = new Vector3f(1f, 0f, 1f);
        vertices[4] = new Vector3f(1f, 0f, -1f);
        vertices[5] = new Vector3f(0f, -1f, 0f);

        // Init vertex positions to the unit sphere.
        for (int i = 0; i < vertices.length; ++i) {
            vertices[i].normalize();
        }

        // Triangles 0 to 3 fan around the top vertex 0, and triangles 4 to 7 fan around the bottom
        // vertex 5.
        triangles[0] = new Triangle(0, 1, 2,    0,0,0, 0,1,2, 0,1,2);
        triangles[1] = new Triangle(0, 2, 3,    0,0,0, 0,2,3, 0,2,3);
        triangles[2] = new Triangle(0, 3, 4,    0,0,0, 0,3,4, 0,3,4);
        triangles[3] = new Triangle(0, 4, 1,    0,0,0, 0,4,1, 0,4,1);
        triangles[4] = new Triangle(5, 2, 1,    0,0,0, 5,2,1, 5,2,1);
        triangles[5] = new Triangle(5, 3, 2,    0,0,0, 5,3,2, 5,3,2);
        triangles[6] = new Triangle(5, 4, 3,    0,0,0, 5,4,3, 5,4,3);
        triangles[7] = new Triangle(5, 1, 4,    0,0,0, 5,1,4, 5,1,4);

        // Triangle-subdivide the sphere.
        for (int s = 0; s < subdivisions; ++s) {
            // Subdivide. Heavy lifting happens in this miracle!
            Holder<Triangle[]> tHolder = new Holder<>();
            // The holders let Subdivide hand back new, larger arrays, which are read back here for
            // the next pass.
            tHolder.value = triangles;
            Holder<Vector3f[]> pHolder = new Holder<>();
            pHolder.value = vertices;
            Subdivide(tHolder, pHolder);
            triangles = tHolder.value;
            vertices = pHolder.value;
        }

        // Normals are stored per triangle corner, three per triangle, while UVs and colours are
        // stored per vertex.
        Vector3f[] verticesNormals = new Vector3f[triangles.length * 3];
        Vector2f[] verticesUVs = new Vector2f[vertices.length];
        Vector3f[] verticesColors = new Vector3f[vertices.length];

        GenerateNormals(vertices, triangles, verticesNormals);
        GenerateUVs(vertices, triangles, verticesUVs);
        GenerateColors(vertices, triangles, verticesColors);

        final BaseModel model = new BaseModel(vertices, verticesNormals, verticesUVs, verticesColors, triangles);

        // Save off a copy of the original model data as we are gonna manipulate the buffer heavily.
        // Each triangle takes 33 floats in the buffer (3 vertices of 11 floats).
        m_triVertBackup = new Vector3f[triangles.length * 3];
        // Read after BaseModel has built its interleaved buffer, with 11 floats per corner and the
        // position in the first three. Corner c of triangle i starts at i*33 + c*11, so the second
        // corner of triangle 2 has its position at 77 to 79.
        FloatBuffer buff = model.GetNativeVertexBufferReference();
        for (int i = 0; i < triangles.length; i++) {
            m_triVertBackup[i * 3 + 0] = new Vector3f();
            m_triVertBackup[i * 3 + 1] = new Vector3f();
            m_triVertBackup[i * 3 + 2] = new Vector3f();
            m_triVertBackup[i * 3 + 0].x = buff.get(i * 33 + 0  + 0);
            m_triVertBackup[i * 3 + 0].y = buff.get(i * 33 + 0  + 1);
            m_triVertBackup[i * 3 + 0].z = buff.get(i * 33 + 0  + 2);
            m_triVertBackup[i * 3 + 1].x = buff.get(i * 33 + 11 + 0);
            m_triVertBackup[i * 3 + 1].y = buff.get(i * 33 + 11 + 1);
            m_triVertBackup[i * 3 + 1].z = buff.get(i * 33 + 11 + 2);
            m_triVertBackup[i * 3 + 2].x = buff.get(i * 33 + 22 + 0);
            m_triVertBackup[i * 3 + 2].y = buff.get(i * 33 + 22 + 1);
            m_triVertBackup[i * 3 + 2].z = buff.get(i * 33 + 22 + 2);
        }

        // Init previous scales.
        m_triScalePrevValue = new float[triangles.length];
        // Every scale starts at 1, so the first sample louder than silence lifts its triangle at
        // once.
        for (int i = 0; i < triangles.length; ++i)
            m_triScalePrevValue[i] = 1f;

        return model;
    }

    /**
     * Splits each triangle into four using its edge midpoints pushed back onto the unit sphere,
     * and replaces both holder values with new arrays. Original vertices keep their indices, and
     * the midpoints of triangle ti go to indices verticesIn.length + 3*ti onward; in the first
     * pass, triangle 2's midpoints become vertices 12, 13 and 14.
     */
    private void Subdivide(Holder<Triangle[]> tHolder, Holder<Vector3f[]> pHolder) {
        Triangle[] trianglesIn = tHolder.value;
        Vector3f[] verticesIn = pHolder.value;
        Triangle[] trianglesOut = new Triangle[trianglesIn.length * 4];
        Vector3f[] verticesOut = new Vector3f[verticesIn.length + trianglesIn.length * 3];

        // Keep the original vertices; three new midpoints per triangle follow them.
        for (int i = 0; i < verticesIn.length; ++i)
            verticesOut[i] = verticesIn[i];

        int vIter = verticesIn.length;
        for (int ti = 0; ti < trianglesIn.length; ++ti) {
            // Get old cornerpoints.
            Vector3f cp0 = verticesIn[trianglesIn[ti].m_VertexIndices[0]];
            Vector3f cp1 = verticesIn[trianglesIn[ti].m_VertexIndices[1]];
            Vector3f cp2 = verticesIn[trianglesIn[ti].m_VertexIndices[2]];

            // Create the new vertices.
            Vector3f cp0cp1 = new Vector3f((cp0.x + cp1.x) / 2f, (cp0.y + cp1.y) / 2f, (cp0.z + cp1.z) / 2f);
            Vector3f cp1cp2 = new Vector3f((cp1.x + cp2.x) / 2f, (cp1.y + cp2.y) / 2f, (cp1.z + cp2.z) / 2f);
            Vector3f cp2cp0 = new Vector3f((cp2.x + cp0.x) / 2f, (cp2.y + cp0.y) / 2f, (cp2.z + cp0.z) / 2f);

            verticesOut[vIter    ] = cp0cp1;
            verticesOut[vIter + 1] = cp1cp2;
            verticesOut[vIter + 2] = cp2cp0;

            // Reproject onto unit sphere.
            verticesOut[vIter    ].normalize();
            verticesOut[vIter + 1].normalize();
            verticesOut[vIter + 2].normalize();

            // Assign new vertices.
            int v0  = trianglesIn[ti].m_VertexIndices[0];
            int v1  = trianglesIn[ti].m_VertexIndices[1];
            int v2  = trianglesIn[ti].m_VertexIndices[2];
            int v01 = vIter;
            int v12 = vIter + 1;
            int v20 = vIter + 2;
            // Three corner triangles and the middle one made of the three midpoints, each keeping
            // the corner order of its parent.
            trianglesOut[ti * 4 + 0] = new Triangle(v0, v01, v20,   v0, v01, v20,  v0, v01, v20,  v0, v01, v20);
            trianglesOut[ti * 4 + 1] = new Triangle(v01, v1, v12,  v01, v1, v12,  v01, v1, v12,  v01, v1, v12);
            trianglesOut[ti * 4 + 2] = new Triangle(v20, v12, v2,  v20, v12, v2,  v20, v12, v2,  v20, v12, v2);
            trianglesOut[ti * 4 + 3] = new Triangle(v20, v01, v12, v20, v01, v12, v20, v01, v12, v20, v01, v12);

            // Increment vIter;
            vIter += 3;
        }

        // Return.
        tHolder.value = trianglesOut;
        pHolder.value = verticesOut;
    }

    /**
     * Every vertex starts white; the visible tint is written later, per triangle, straight into
     * the vertex buffer.
     */
    private void GenerateColors(Vector3f[] vp, Triangle[] t, Vector3f[] vc){
        for (int i = 0; i < vc.length; i++) {
            vc[i] = new Vector3f(1f,1f,1f);
        }
    }

    /**
     * All UVs are zero, and InitOGL turns texturing off for this material.
     */
    private void GenerateUVs(Vector3f[] vp, Triangle[] t, Vector2f[] vuv) {
        for (int i = 0; i < vuv.length; ++i) {
            vuv[i] = new Vector2f(0f, 0f);
        }
    }

    /**
     * Slot i*3+c of vn belongs to corner c of triangle i, matching the size GenerateGeoSphere
     * gives the array.
     */
    private void GenerateNormals(Vector3f[] vp, Triangle[] t, Vector3f[] vn) {
        // Give every triangle corner its own normal slot, filled with fixed axis vectors.
        for (int i = 0; i < t.length; ++i) {
            vn[i * 3 + 0] = new Vector3f(0, 0, 1f);
            vn[i * 3 + 1] = new Vector3f(0, 1f, 0);
            vn[i * 3 + 2] = new Vector3f(1f, 0, 0);
            t[i].m_VertexNormalIndices[0] = i * 3 + 0;
            t[i].m_VertexNormalIndices[1] = i * 3 + 1;
            t[i].m_VertexNormalIndices[2] = i * 3 + 2;
        }
    }

    /**
     * Maps the current audio samples onto triangles and lets OffsetTriangle rescale and tint each
     * one. With 1024 samples and 512 triangles, points is 512, every second sample is used and
     * every triangle is visited. With 256 samples, points is 256 and only even-numbered triangles
     * are visited, so the others keep their last written shape. With no samples, nothing changes.
     */
    private void UpdateModelVertices(double elapsed) {
        FloatBuffer buff = m_BallModel.GetNativeVertexBufferReference();
        final int maxTris = m_triVertBackup.length / 3;
        int points = Math.min(m_AudioSource.GetWaveData(false).m_WaveData.length, maxTris);

        for (int i = 0; i < points; i++) {
            final float sampleStretch = (float)m_AudioSource.GetWaveData(false).m_WaveData.length / (float)points;
            final float scaleStretch  = (float)maxTris / (float)points;
            short value = m_AudioSource.GetWaveData(false).m_WaveData[(int)(i * sampleStretch)];
            int triIdx = (int)(i * scaleStretch);

            // Now the majestic part; offset one whole triangle at a time.
            float absValue = Math.abs(value / 32767.0f);
            final float maxScale = 0.5f;
            final float maxImpact = 1f + absValue * maxScale;
            OffsetTriangle(buff, triIdx, maxImpact, elapsed);
        }
    }

    /**
     * Sets one triangle's distance from the centre from a peak-hold value and tints it; all writes
     * land in that triangle's 33-float block.
     */
    private void OffsetTriangle(FloatBuffer buff, int tri, float maxImpact, double elapsed) {
        buff.position(0);
        final double smoothSpeed = 0.3;
        // A louder target raises the scale at once; otherwise the scale falls by 0.3 per unit of
        // elapsed, so 1.5 drops to 1.47 after 0.1. There is no floor here, but a visited triangle
        // is lifted back to at least 1 as soon as its scale falls below the new target.
        if (maxImpact > m_triScalePrevValue[tri])
            m_triScalePrevValue[tri] = maxImpact;
        else
            m_triScalePrevValue[tri] -= smoothSpeed * elapsed;
        final float scale = m_triScalePrevValue[tri];

        final int FLOATS_PER_TRIANGLE = 33;


        // Copy the three positions.
        int idx = tri * FLOATS_PER_TRIANGLE + 0 + 0;
        // Rest positions lie on the unit sphere, so scaling them sets the triangle's distance from
        // the centre; the three corners share one scale, so the triangle moves out as a flat
        // piece.
        m_TmpFloatBuf3[0] = m_triVertBackup[tri * 3].x * scale;
        m_TmpFloatBuf3[1] = m_triVertBackup[tri * 3].y * scale;
        m_TmpFloatBuf3[2] = m_triVertBackup[tri * 3].z * scale;
        BufferHelper.copyJni(m_TmpFloatBuf3, buff, 3, 0, idx);

        idx = tri * FLOATS_PER_TRIANGLE + 11 + 0;
        m_TmpFloatBuf3[0] = m_triVertBackup[tri * 3 + 1].x * scale;
        m_TmpFloatBuf3[1] = m_triVertBackup[tri * 3 + 1].y * scale;
        m_TmpFloatBuf3[2] = m_triVertBackup[tri * 3 + 1].z * scale;
        BufferHelper.copyJni(m_TmpFloatBuf3, buff, 3, 0, idx);

        idx = tri * FLOATS_PER_TRIANGLE + 22 + 0;
        m_TmpFloatBuf3[0] = m_triVertBackup[tri * 3 + 2].x * scale;
        m_TmpFloatBuf3[1] = m_triVertBackup[tri * 3 + 2].y * scale;
        m_TmpFloatBuf3[2] = m_triVertBackup[tri * 3 + 2].z * scale;
        BufferHelper.copyJni(m_TmpFloatBuf3, buff, 3, 0, idx);

        // Set colors.
        m_TmpColor = m_ColorLUT[tri % 6];
        m_TmpColor2.x = 1f;
        m_TmpColor2.y = 1f;
        m_TmpColor2.z = 1f;

        // The tint grows twice as fast as the scale: scale 1 stays white, 1.25 is halfway to the
        // palette colour, and 1.5 gives the full colour.
        final float tintFactor = MathHelper.clamp((scale-1.0f) * 2.0f, 0f, 1f);
        float r = MathHelper.lerp(m_TmpColor2.x, m_TmpColor.x, tintFactor);
        float g = MathHelper.lerp(m_TmpColor2.y, m_TmpColor.y, tintFactor);
        float b = MathHelper.lerp(m_TmpColor2.z, m_TmpColor.z, tintFactor);

        m_TmpFloatBuf3[0] = r;
        m_TmpFloatBuf3[1] = g;
        m_TmpFloatBuf3[2] = b;
        // Colour takes floats 8 to 10 of each corner's 11, and all three corners get the same
        // colour, so the whole triangle carries one tint.
        BufferHelper.copyJni(m_TmpFloatBuf3, buff, 3, 0, tri * FLOATS_PER_TRIANGLE + 0  + 8);
        BufferHelper.copyJni(m_TmpFloatBuf3, buff, 3, 0, tri * FLOATS_PER_TRIANGLE + 11 + 8);
        BufferHelper.copyJni(m_TmpFloatBuf3, buff, 3, 0, tri * FLOATS_PER_TRIANGLE + 22 + 8);
    }

}
