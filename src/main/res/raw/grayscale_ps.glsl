// Luminance; invert != 0 gives 1 - luminance
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform int invert;

void main()
{
	vec4 color = texture2D(texture1, vTexCoord);
	float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));

	if (invert != 0)
		gray = 1.0 - gray;

	gl_FragColor = vec4(gray, gray, gray, color.a);
}
