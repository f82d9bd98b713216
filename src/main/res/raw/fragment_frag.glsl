// Colours the photo quad or the fragment from the photo texture and FragmentState's blends
// (intensities -1..1). With BLUR defined (the texture has mipmaps) it also blurs and glows.
precision mediump float;

uniform sampler2D image_texture;
// The photo as seen in the fragment: turned by blendRotate (radians), scaled by blendScale and
// moved by blendOffset (view heights, in the turned photo's frame). imageExtent is the photo's
// size on screen in view heights.
uniform vec2 blendOffset;
uniform float blendScale;
uniform float blendRotate;
uniform vec2 imageExtent;
uniform vec3 blendColor;
// blendColor with black as white, for blends where black would do nothing.
uniform vec3 noBlackBlendColor;
// log2 of half the output's size in pixels: lodOffset + log2(r) is the mipmap bias that blurs
// by a radius r (in photo widths) alike on screen and in export.
uniform float lodOffset;
// 1 during a gesture: one texture read per blur instead of nine.
uniform float fastTouch;
uniform float blurIntensity;
uniform float brightnessIntensity;
uniform float contrastIntensity;
uniform float additiveIntensity;
uniform float differenceIntensity;
uniform float alphaIntensity;
uniform float saturationIntensity;
uniform float redBlueIntensity;
uniform float outlineIntensity;
uniform float glowIntensity;

varying vec2 photoCoord;
varying vec3 edgeBarycentric;

vec2 toPhoto(vec2 coord) {
  vec2 p = (coord - 0.5) * imageExtent;
  float c = cos(blendRotate);
  float s = sin(blendRotate);
  p = vec2(c * p.x - s * p.y, s * p.x + c * p.y) / blendScale - blendOffset;
  // Past its edges the photo repeats mirrored.
  vec2 q = p / imageExtent + 0.5;
  return abs(mod(q - 1.0, 2.0) - 1.0);
}

#ifdef BLUR
vec3 blurred(vec2 uv, float radius) {
  float bias = lodOffset + log2(radius);
  vec3 sum = texture2D(image_texture, uv, bias).rgb;
  if (fastTouch > 0.5) return sum;
  for (int i = 0; i < 8; i++) {
    float a = float(i) * 0.785398;
    sum += texture2D(image_texture, uv + radius * vec2(cos(a), sin(a)), bias).rgb;
  }
  return sum / 9.0;
}
#endif

void main() {
  vec2 uv = toPhoto(photoCoord);
  vec3 color = texture2D(image_texture, uv).rgb;
#ifdef BLUR
  if (blurIntensity != 0.0) color = blurred(uv, abs(blurIntensity) * 0.05);
  // Glow adds (or, below 0, takes away) a wide halo of the photo's light in the blend colour.
  if (glowIntensity != 0.0) color += glowIntensity * blurred(uv, 0.04) * noBlackBlendColor;
#endif
  // 3D glasses: red and blue read from either side, apart by up to 4% of the photo.
  if (redBlueIntensity != 0.0) {
    vec2 shift = vec2(redBlueIntensity * 0.02, 0.0);
    color.r = texture2D(image_texture, toPhoto(photoCoord + shift)).r;
    color.b = texture2D(image_texture, toPhoto(photoCoord - shift)).b;
  }
  color += brightnessIntensity;
  color = (color - 0.5) * (1.0 + contrastIntensity) + 0.5;
  color += additiveIntensity * noBlackBlendColor;
  // Difference with the blend colour (white inverts); below 0 its inverse.
  vec3 difference = abs(noBlackBlendColor - clamp(color, 0.0, 1.0));
  color = mix(color, differenceIntensity > 0.0 ? difference : 1.0 - difference,
      abs(differenceIntensity));
  color = mix(vec3(dot(color, vec3(0.299, 0.587, 0.114))), color, 1.0 + saturationIntensity);
  float alpha = 1.0 - abs(alphaIntensity);
  // Outline: the model's edges in the blend colour, up to a tenth of a face wide; below 0 only
  // the edges are drawn.
  if (outlineIntensity != 0.0) {
    float width = abs(outlineIntensity) * 0.1;
    float edge = min(min(edgeBarycentric.x, edgeBarycentric.y), edgeBarycentric.z);
    float line = 1.0 - smoothstep(width * 0.7, width, edge);
    color = mix(color, blendColor, line);
    if (outlineIntensity < 0.0) alpha *= line;
  }
  gl_FragColor = vec4(clamp(color, 0.0, 1.0), alpha);
}
