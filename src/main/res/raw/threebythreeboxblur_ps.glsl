// Mean of the 3x3 texels around this one
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform vec2 pixelSize;

void main()
{
	vec4 sum = vec4(0.0);

	for (int y = -1; y <= 1; y++)
	{
		for (int x = -1; x <= 1; x++)
			sum += texture2D(texture1, vTexCoord + vec2(float(x), float(y)) * pixelSize);
	}

	gl_FragColor = sum / 9.0;
}
