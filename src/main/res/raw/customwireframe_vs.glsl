#version 100
// The normal attribute carries the corner's barycentric coordinate: (1,0,0), (0,1,0) or (0,0,1).
uniform mat4 uModelViewMatrix;
uniform mat4 uProjectionMatrix;
attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec3 aColor;
varying vec3 vBarycentric;
varying vec3 vColor;

void main()
{
	vBarycentric = aNormal;
	vColor = aColor;
	gl_Position = uProjectionMatrix * (uModelViewMatrix * vec4(aPosition, 1.0));
}
