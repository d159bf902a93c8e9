// As generic_vs, with the UV scaled about the middle of the texture (1, 1 leaves it unchanged)
attribute vec3 aPosition;
attribute vec2 textureCoord;

uniform float UVscaleX;
uniform float UVscaleY;

varying vec2 vTexCoord;

void main()
{
	vTexCoord = (textureCoord - 0.5) * vec2(UVscaleX, UVscaleY) + 0.5;
	gl_Position = vec4(aPosition, 1.0);
}
