// multi_shader_vert with the blur's step. The earlier renderer's photo quad (its
// modelViewTransform is the identity) and fragment model both sample the photo by where they land
// on it: photoCoord runs 0..1 across the photo, top-left to bottom-right as its bitmap rows do, on
// screen and in export. The quad's texture coordinates are not read: against the flipped
// projection they would turn the photo upside down.
uniform mat4 projectionViewTransform;
uniform mat4 modelViewTransform;
// Maps x, y before the projection (-1..1 across the photo) to photoCoord: (position - xy) / zw.
uniform vec4 positionToPhoto;
// About one photo pixel, in photoCoord units; blurIntensity (-1..1, its sign only picks the pass)
// scales the step between the samples up to 24 of them.
uniform vec2 pixelSize;
uniform float blurIntensity;

attribute vec4 vertexAttribPosition;

varying vec2 photoCoord;
// 0 for the photo quad, 1 for the fragment.
varying float fragment;
varying vec2 blurStep;
// The mipmap level whose texels are about one step wide.
varying float blurLod;

void main() {
  vec4 position = modelViewTransform * vertexAttribPosition;
  gl_Position = projectionViewTransform * position;
  photoCoord = (position.xy / position.w - positionToPhoto.xy) / positionToPhoto.zw;
  fragment = modelViewTransform == mat4(1.0) ? 0.0 : 1.0;
  float steps = abs(blurIntensity) * 24.0;
  blurStep = pixelSize * steps;
  blurLod = log2(max(steps, 1.0));
}
