#version 100
// Sphere-map coordinates from the eye-space reflection vector, for texture_envmap_ps.
uniform mat4 uModelViewMatrix;
uniform mat4 uProjectionMatrix;
attribute vec3 aPosition;
attribute vec3 aNormal;
varying vec2 vTexCoord;

void main()
{
	vec4 eyePosition = uModelViewMatrix * vec4(aPosition, 1.0);
	vec3 r = reflect(normalize(eyePosition.xyz), normalize((uModelViewMatrix * vec4(aNormal, 0.0)).xyz));
	float m = 2.0 * sqrt(r.x * r.x + r.y * r.y + (r.z + 1.0) * (r.z + 1.0));
	vTexCoord = vec2(0.5 + r.x / m, 0.5 - r.y / m);
	gl_Position = uProjectionMatrix * eyePosition;
}
