// Places the photo quad or the fragment's model. Both sample the photo by where they land on
// it: photoCoord runs 0..1 across the photo, top-left to bottom-right, as its bitmap rows do.
uniform mat4 projectionViewTransform;
uniform mat4 modelViewTransform;
// Maps clip x, y to photoCoord: (position - xy) / zw.
uniform vec4 positionToPhoto;

attribute vec4 vertexAttribPosition;
// Distance to each outline edge; 1, 1, 1 (no edge near) where the mesh has none.
attribute vec3 vertexAttribEdgeBarycentric;

varying vec2 photoCoord;
varying vec3 edgeBarycentric;

void main() {
  gl_Position = projectionViewTransform * modelViewTransform * vertexAttribPosition;
  photoCoord = (gl_Position.xy / gl_Position.w - positionToPhoto.xy) / positionToPhoto.zw;
  edgeBarycentric = vertexAttribEdgeBarycentric;
}
