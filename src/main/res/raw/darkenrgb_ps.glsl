// Multiplies each channel by its factor
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform float darkenFactorR;
uniform float darkenFactorG;
uniform float darkenFactorB;
uniform float darkenFactorA;

void main()
{
	gl_FragColor = texture2D(texture1, vTexCoord) * vec4(darkenFactorR, darkenFactorG, darkenFactorB, darkenFactorA);
}
