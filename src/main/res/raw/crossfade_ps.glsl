// lerpFactor 0 shows texture1, 1 shows texture2
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform sampler2D texture2;
uniform float lerpFactor;

void main()
{
	gl_FragColor = mix(texture2D(texture1, vTexCoord), texture2D(texture2, vTexCoord), lerpFactor);
}
