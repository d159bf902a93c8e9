// Mean of the 2x2 texels from this one to its right and upper neighbours
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform vec2 pixelSize;

void main()
{
	gl_FragColor = 0.25 * (texture2D(texture1, vTexCoord)
		+ texture2D(texture1, vTexCoord + vec2(pixelSize.x, 0.0))
		+ texture2D(texture1, vTexCoord + vec2(0.0, pixelSize.y))
		+ texture2D(texture1, vTexCoord + pixelSize));
}
