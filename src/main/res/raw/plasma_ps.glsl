// Sine plasma moving with angle (0..2pi); saturation 0 is white, 1 full colour
precision mediump float;

varying vec2 vTexCoord;

uniform float angle;
uniform float saturation;

void main()
{
	vec2 p = vTexCoord * 8.0;

	float v = sin(p.x + angle)
		+ sin(p.y - angle)
		+ sin(0.7 * (p.x + p.y) + 2.0 * angle)
		+ sin(1.5 * length(p - 4.0) - angle);

	vec3 color = 0.5 + 0.5 * sin(v * 2.0 + vec3(0.0, 2.094, 4.189));

	gl_FragColor = vec4(mix(vec3(1.0), color, saturation), 1.0);
}
