// Phong shading of texture1, with texture2 as height map and a point light above the screen at
// (lightPosX, lightPosY) in -1..1 screen coordinates
precision mediump float;

varying vec2 vTexCoord;

uniform sampler2D texture1;
uniform sampler2D texture2;
uniform float lightPosX;
uniform float lightPosY;
uniform float pixelXsize;
uniform float pixelYsize;

void main()
{
	vec2 dx = vec2(pixelXsize, 0.0);
	vec2 dy = vec2(0.0, pixelYsize);

	// Surface normal from the height differences of the neighbours
	float hx = texture2D(texture2, vTexCoord + dx).r - texture2D(texture2, vTexCoord - dx).r;
	float hy = texture2D(texture2, vTexCoord + dy).r - texture2D(texture2, vTexCoord - dy).r;
	vec3 normal = normalize(vec3(-hx, -hy, 0.25));

	vec3 light = normalize(vec3(vec2(lightPosX, lightPosY) - (vTexCoord * 2.0 - 1.0), 1.0));
	float diffuse = max(dot(normal, light), 0.0);
	// Viewer straight above: the specular term is the z of the reflected light
	float specular = pow(max(reflect(-light, normal).z, 0.0), 16.0);

	vec4 color = texture2D(texture1, vTexCoord);
	gl_FragColor = vec4(color.rgb * diffuse + specular, color.a);
}
