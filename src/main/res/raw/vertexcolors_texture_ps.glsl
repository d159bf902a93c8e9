#version 100
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
varying vec2 vTexCoord;
varying vec3 vColor;

void main()
{
	gl_FragColor = vec4(texture2D(uTexture, vTexCoord).rgb * vColor, 1.0);
}
