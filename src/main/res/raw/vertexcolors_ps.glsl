#version 100
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
varying vec3 vColor;

void main()
{
	gl_FragColor = vec4(vColor, 1.0);
}
