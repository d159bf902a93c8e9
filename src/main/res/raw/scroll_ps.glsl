// Moves the picture left by xoffset (a UV fraction)
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform float xoffset;

void main()
{
	gl_FragColor = texture2D(texture1, vTexCoord + vec2(xoffset, 0.0));
}
