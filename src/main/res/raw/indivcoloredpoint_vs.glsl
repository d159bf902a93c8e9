// Points and Gouraud quads with a colour per vertex
attribute vec3 aPosition;
attribute vec3 aColor;

uniform float aPointSize;

varying vec3 vColor;

void main()
{
	vColor = aColor;
	gl_PointSize = aPointSize;
	gl_Position = vec4(aPosition, 1.0);
}
