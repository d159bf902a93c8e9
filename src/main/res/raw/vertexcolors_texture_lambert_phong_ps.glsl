#version 100
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D uTexture;
uniform vec3 uLightPosition;
uniform vec3 uLightColor;
uniform float uLightAmbient;
uniform float uLightFalloff;
varying vec3 vEyePosition;
varying vec3 vNormal;
varying vec2 vTexCoord;
varying vec3 vColor;

void main()
{
	vec3 toLight = uLightPosition - vEyePosition;
	float diffuse = max(dot(normalize(vNormal), normalize(toLight)), 0.0) * clamp(1.0 - length(toLight) / uLightFalloff, 0.0, 1.0);
	vec3 light = uLightColor * (uLightAmbient + diffuse);
	float specular = pow(max(dot(reflect(-normalize(toLight), normalize(vNormal)), normalize(-vEyePosition)), 0.0), 16.0);
	gl_FragColor = vec4(texture2D(uTexture, vTexCoord).rgb * vColor * light + uLightColor * specular, 1.0);
}
