// Warp about a centre (UV): scaled by scaleX, scaleY and twisted within vortexRadius of it
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform float warpCenterX;
uniform float warpCenterY;
uniform float scaleX;
uniform float scaleY;
uniform float vortexRadius;
uniform float vortexStrength;

void main()
{
	vec2 center = vec2(warpCenterX, warpCenterY);
	vec2 d = vTexCoord - center;

	// The twist is strongest at the centre and ends at vortexRadius
	float angle = vortexStrength * max(vortexRadius - length(d), 0.0);
	float c = cos(angle);
	float s = sin(angle);
	d = vec2(c * d.x - s * d.y, s * d.x + c * d.y);

	gl_FragColor = texture2D(texture1, center + d * vec2(scaleX, scaleY));
}
