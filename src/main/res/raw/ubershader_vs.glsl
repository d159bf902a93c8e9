#version 100
// Shared by the model pixel shaders: lighting is done per pixel in eye space.
uniform mat4 uModelViewMatrix;
uniform mat4 uProjectionMatrix;
attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexCoord;
attribute vec3 aColor;
varying vec3 vEyePosition;
varying vec3 vNormal;
varying vec2 vTexCoord;
varying vec3 vColor;

void main()
{
	vec4 eyePosition = uModelViewMatrix * vec4(aPosition, 1.0);
	vEyePosition = eyePosition.xyz;
	vNormal = (uModelViewMatrix * vec4(aNormal, 0.0)).xyz;
	vTexCoord = aTexCoord;
	vColor = aColor;
	gl_Position = uProjectionMatrix * eyePosition;
}
