#version 100
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
varying vec2 vTexCoord;

void main()
{
	gl_FragColor = vec4(texture2D(uTexture, vTexCoord).rgb, 1.0);
}
