precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform vec4 mulColor;

void main()
{
	gl_FragColor = texture2D(texture1, vTexCoord) * mulColor;
}
