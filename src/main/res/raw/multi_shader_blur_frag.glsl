// multi_shader_frag with each read blurred (the texture has mipmaps): the photo quad as it is, and
// the fragment with the photo turned by blendRotate (radians), scaled by blendScale and moved by
// blendOffset (photo heights, in the turned photo's frame), tinted by blendColor, then each
// intensity (0 leaves it as it is).
// Photo coordinates need more than mediump's 10 bits on a texture up to 4096 wide.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

uniform sampler2D image_texture;
// The photo's width over its height.
uniform float aspectAdjust;
uniform vec2 blendOffset;
uniform float blendScale;
uniform float blendRotate;
uniform vec4 blendColor;
// blendColor with black as white, for blends where black would do nothing.
uniform vec4 noBlackBlendColor;
// Mipmap bias of every read.
uniform float lodOffset;
uniform float brightnessIntensity;
uniform float contrastIntensity;
uniform float additiveIntensity;
uniform float differenceIntensity;
uniform float alphaIntensity;
uniform float saturationIntensity;

varying vec2 photoCoord;
varying float fragment;
varying vec2 blurStep;
varying float blurLod;

vec2 toPhoto(vec2 coord) {
  vec2 extent = vec2(aspectAdjust, 1.0);
  vec2 p = (coord - 0.5) * extent;
  float c = cos(blendRotate);
  float s = sin(blendRotate);
  p = vec2(c * p.x - s * p.y, s * p.x + c * p.y) / blendScale - blendOffset;
  // Past its edges the photo repeats mirrored.
  vec2 q = p / extent + 0.5;
  return abs(mod(q - 1.0, 2.0) - 1.0);
}

vec4 blend(vec3 color) {
  color *= blendColor.rgb;
  color += brightnessIntensity;
  color = (color - 0.5) * (1.0 + contrastIntensity) + 0.5;
  color += additiveIntensity * noBlackBlendColor.rgb;
  // Difference with the colour (white inverts); below 0 its inverse.
  vec3 difference = abs(noBlackBlendColor.rgb - clamp(color, 0.0, 1.0));
  color = mix(color, differenceIntensity > 0.0 ? difference : 1.0 - difference,
      abs(differenceIntensity));
  color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, 1.0 + saturationIntensity);
  return vec4(clamp(color, 0.0, 1.0), blendColor.a * (1.0 - abs(alphaIntensity)));
}

// The mean of 5 x 5 reads blurStep apart, each from the mipmap level about a step wide.
vec3 photo(vec2 uv) {
  vec3 sum = vec3(0.0);
  for (int i = -2; i <= 2; i++) {
    for (int j = -2; j <= 2; j++) {
      sum += texture2D(image_texture, uv + vec2(float(i), float(j)) * blurStep,
          lodOffset + blurLod).rgb;
    }
  }
  return sum / 25.0;
}

void main() {
  if (fragment < 0.5) {
    gl_FragColor = vec4(photo(photoCoord), 1.0);
  } else {
    gl_FragColor = blend(photo(toPhoto(photoCoord)));
  }
}
