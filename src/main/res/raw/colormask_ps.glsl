// Each 8-bit channel ANDed with colorMask (0..255), which keeps only the colour bits it names
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform float colorMask;

void main()
{
	vec4 color = texture2D(texture1, vTexCoord);
	vec3 channel = floor(color.rgb * 255.0 + 0.5);
	float mask = colorMask;
	vec3 result = vec3(0.0);
	float bit = 128.0;

	// GLSL ES 1.00 has no bitwise operators: take the bits from the top down
	for (int i = 0; i < 8; i++)
	{
		vec3 channelBit = step(bit, channel);
		float maskBit = step(bit, mask);

		result += channelBit * maskBit * bit;
		channel -= channelBit * bit;
		mask -= maskBit * bit;
		bit *= 0.5;
	}

	gl_FragColor = vec4(result / 255.0, color.a);
}
