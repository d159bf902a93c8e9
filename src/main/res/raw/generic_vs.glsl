// Full-screen and custom quads: position in clip space, UV passed on
attribute vec3 aPosition;
attribute vec2 textureCoord;

varying vec2 vTexCoord;

void main()
{
	vTexCoord = textureCoord;
	gl_Position = vec4(aPosition, 1.0);
}
