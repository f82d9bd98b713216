// The earlier renderer's photo quad (its modelViewTransform is the identity) and fragment model.
// Both sample the photo by where they land on it: photoCoord runs 0..1 across the photo, top-left
// to bottom-right as its bitmap rows do, on screen and in export. The quad's texture coordinates
// are not read: against the flipped projection they would turn the photo upside down.
uniform mat4 projectionViewTransform;
uniform mat4 modelViewTransform;
// Maps x, y before the projection (-1..1 across the photo) to photoCoord: (position - xy) / zw.
uniform vec4 positionToPhoto;

attribute vec4 vertexAttribPosition;

varying vec2 photoCoord;
// 0 for the photo quad, 1 for the fragment.
varying float fragment;

void main() {
  vec4 position = modelViewTransform * vertexAttribPosition;
  gl_Position = projectionViewTransform * position;
  photoCoord = (position.xy / position.w - positionToPhoto.xy) / positionToPhoto.zw;
  fragment = modelViewTransform == mat4(1.0) ? 0.0 : 1.0;
}
