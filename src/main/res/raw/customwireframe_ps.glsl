#version 100
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
varying vec3 vBarycentric;
varying vec3 vColor;

// Keeps only the pixels near a triangle's edges, in the vertex colour.
void main()
{
	if (min(min(vBarycentric.x, vBarycentric.y), vBarycentric.z) > 0.04)
		discard;
	gl_FragColor = vec4(vColor, 1.0);
}
