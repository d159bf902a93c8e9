// Feedback warps: each warpNumber says where a pixel takes its colour from in the previous frame
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform int warpNumber;

vec2 Rotate(vec2 p, float angle)
{
	float c = cos(angle);
	float s = sin(angle);
	return vec2(c * p.x - s * p.y, s * p.x + c * p.y);
}

void main()
{
	// Centred coordinates, -1..1
	vec2 p = vTexCoord * 2.0 - 1.0;
	float r = length(p);
	vec2 q;

	if (warpNumber == 0)
		q = p * 0.97;											// flows out of the centre
	else if (warpNumber == 1)
		q = Rotate(p, 0.03) * 0.98;								// spirals outwards
	else if (warpNumber == 2)
		q = p * 1.03;											// falls into the centre
	else if (warpNumber == 3)
		q = p * 0.98 + 0.01 * vec2(sin(p.y * 8.0), sin(p.x * 8.0));	// waves
	else if (warpNumber == 4)
		q = Rotate(p, 0.08 * max(1.0 - r, 0.0)) * 0.99;			// vortex, fastest in the middle
	else if (warpNumber == 5)
		q = Rotate(p, -0.12 * max(1.0 - r, 0.0)) * 1.01;		// vortex the other way, pulling inwards
	else if (warpNumber == 6)
		q = p * (0.97 + 0.02 * cos(6.0 * atan(p.y, p.x)));		// six petals
	else
		q = vec2(p.x * 0.99, (p.y + 0.05) * 0.95 - 0.05);		// ground rushing away from the horizon at y = -0.05

	gl_FragColor = texture2D(texture1, q * 0.5 + 0.5);
}
