precision mediump float;

uniform vec3 aColor;
uniform int roundPoints;

void main()
{
	// Round points: drop the corners of the square point sprite
	if (roundPoints != 0 && length(gl_PointCoord - 0.5) > 0.5)
		discard;

	gl_FragColor = vec4(aColor, 1.0);
}
