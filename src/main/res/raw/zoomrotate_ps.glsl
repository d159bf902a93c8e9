// Samples texture1 rotated by angle and scaled by zoom about rotationOrigin (-1..1 screen
// coordinates); zoom below 1 magnifies
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform vec2 rotationOrigin;
uniform float zoom;
uniform float angle;

void main()
{
	vec2 p = vTexCoord * 2.0 - 1.0 - rotationOrigin;
	float c = cos(angle);
	float s = sin(angle);
	vec2 q = vec2(c * p.x - s * p.y, s * p.x + c * p.y) * zoom + rotationOrigin;

	gl_FragColor = texture2D(texture1, q * 0.5 + 0.5);
}
