/*
 * Holds the buffers of one triangle mesh and draws it with OpenGL ES 2.0 straight from client
 * memory. render looks up each attribute by name in the given program and binds positions
 * unconditionally. Each optional stream is bound only when the program reports a location above -1
 * and the buffer is not empty. It then draws the index buffer as unsigned-short triangles and
 * disables the same arrays. Builder and toBuilder create and copy meshes by reference, and the
 * parcel constructor reads fields in exactly the order writeToParcel writes them through
 * ParcelUtils.
 */
package com.tornelix.fragment.model;

import android.opengl.GLES20;
import android.os.Parcel;
import android.os.Parcelable;

import com.tornelix.fragment.model.util.BufferUtils;
import com.tornelix.fragment.model.util.ParcelUtils;
import com.tornelix.glcommon.GlProgram;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.annotation.Nullable;

/**
 * There are no setters, so a changed mesh is made through toBuilder() and build(), which pass the
 * same buffer objects along.
 */
public class Mesh implements Parcelable {

  /**
   * The number of indices.
   */
  private int numIndices;

  /**
   * The index data.
   */
  private ShortBuffer indexData;

  /**
   * The number of vertices.
   */
  private int numVertices;

  /**
   * The vertex data.
   */
  private FloatBuffer vertexData;

  /**
   * The normal data.
   */
  private FloatBuffer normalData;

  /**
   * The color data.
   */
  private FloatBuffer colorData;

  /**
   * The texture coordinate data.
   */
  private FloatBuffer textureCoordinateData;

  /**
   * The barycentric coordinate data.
   */
  private FloatBuffer barycentricCoordinateData;

  /**
   * The barycentric edge coordinate data.
   */
  private FloatBuffer barycentricEdgeCoordinateData;

  /**
   * The inner outline normal data.
   */
  private FloatBuffer innerOutlineNormalData;

  /**
   * The outer outline normal data.
   */
  private FloatBuffer outerOutlineNormalData;

  /**
   * The point data.
   */
  private FloatBuffer pointData;

  /**
   * The maximum vector.
   */
  private FloatBuffer maxVector;

  /**
   * The minimum vector.
   */
  private FloatBuffer minVector;

  /**
   * The maximum inner outline value.
   */
  private float maxInnerOutline;

  /**
   * Stores each buffer reference as given, with no copying or checking, so a caller that later
   * modifies a buffer also changes what this mesh draws and parcels.
   */
  public Mesh(int numIndices, ShortBuffer indexData, int numVertices, FloatBuffer vertexData,
      FloatBuffer normalData, FloatBuffer colorData, FloatBuffer textureCoordinateData,
      FloatBuffer barycentricCoordinateData, FloatBuffer barycentricEdgeCoordinateData,
      FloatBuffer innerOutlineNormalData, FloatBuffer outerOutlineNormalData, FloatBuffer pointData,
      FloatBuffer maxVector, FloatBuffer minVector, float maxInnerOutline) {
    this.numIndices = numIndices;
    this.indexData = indexData;
    this.numVertices = numVertices;
    this.vertexData = vertexData;
    this.normalData = normalData;
    this.colorData = colorData;
    this.textureCoordinateData = textureCoordinateData;
    this.barycentricCoordinateData = barycentricCoordinateData;
    this.barycentricEdgeCoordinateData = barycentricEdgeCoordinateData;
    this.innerOutlineNormalData = innerOutlineNormalData;
    this.outerOutlineNormalData = outerOutlineNormalData;
    this.pointData = pointData;
    this.maxVector = maxVector;
    this.minVector = minVector;
    this.maxInnerOutline = maxInnerOutline;
  }

  public int numIndices() {
    return numIndices;
  }

  /**
   * render sets this buffer's position to 0 before drawing, so other readers should not rely on
   * its position being kept.
   */
  public ShortBuffer indexData() {
    return indexData;
  }

  public int numVertices() {
    return numVertices;
  }

  public FloatBuffer vertexData() {
    return vertexData;
  }

  /**
   * The nullable streams from here on are optional, and render skips any that the program lacks or
   * that BufferUtils reports empty.
   */
  @Nullable public FloatBuffer normalData() {
    return normalData;
  }

  @Nullable public FloatBuffer colorData() {
    return colorData;
  }

  @Nullable public FloatBuffer textureCoordinateData() {
    return textureCoordinateData;
  }

  @Nullable public FloatBuffer barycentricCoordinateData() {
    return barycentricCoordinateData;
  }

  @Nullable public FloatBuffer barycentricEdgeCoordinateData() {
    return barycentricEdgeCoordinateData;
  }

  @Nullable public FloatBuffer innerOutlineNormalData() {
    return innerOutlineNormalData;
  }

  @Nullable public FloatBuffer outerOutlineNormalData() {
    return outerOutlineNormalData;
  }

  @Nullable public FloatBuffer pointData() {
    return pointData;
  }

  @Nullable public FloatBuffer maxVector() {
    return maxVector;
  }

  @Nullable public FloatBuffer minVector() {
    return minVector;
  }

  public float maxInnerOutline() {
    return maxInnerOutline;
  }

  /**
   * Renders the mesh using the program.
   *
   * @param program the program the mesh will be rendered with.
   */
  public void render(GlProgram program) {
    // Set vertices
    int vertexAttribPosition = program.attribLocation("vertexAttribPosition");
    // Unlike every other stream, positions are bound with no location or emptiness check, so
    // vertexData must be present for any draw.
    GLES20.glEnableVertexAttribArray(vertexAttribPosition);
    // Three floats per vertex with stride 0 means tightly packed triples read from the buffer's
    // current position, so 4 vertices need 12 floats.
    GLES20.glVertexAttribPointer(vertexAttribPosition, 3, GLES20.GL_FLOAT, false, 0, vertexData());

    // Set colors (optional)
    int vertexAttribColor = program.attribLocation("vertexAttribColor");
    // An optional stream needs both a location above -1 and a non-empty buffer. If either check
    // fails, the stream stays disabled for this draw.
    if (vertexAttribColor > -1 && !BufferUtils.isEmpty(colorData())) {
      GLES20.glEnableVertexAttribArray(vertexAttribColor);
      // Colors use four floats per vertex, so a 4-vertex mesh needs 16 floats here.
      GLES20.glVertexAttribPointer(vertexAttribColor, 4, GLES20.GL_FLOAT, false, 0, colorData());
    }

    // Set normals (optional)
    int vertexAttribNormal = program.attribLocation("vertexAttribNormal");
    if (vertexAttribNormal > -1 && !BufferUtils.isEmpty(normalData())) {
      GLES20.glEnableVertexAttribArray(vertexAttribNormal);
      // Normals use three floats per vertex, like positions.
      GLES20.glVertexAttribPointer(vertexAttribNormal, 3, GLES20.GL_FLOAT, false, 0, normalData());
    }

    // Set texture coordinates (optional)
    int vertexAttribTexCoord0 = program.attribLocation("vertexAttribTexCoord0");
    if (vertexAttribTexCoord0 > -1 && !BufferUtils.isEmpty(textureCoordinateData())) {
      GLES20.glEnableVertexAttribArray(vertexAttribTexCoord0);
      // Texture coordinates are two floats per vertex.
      GLES20.glVertexAttribPointer(vertexAttribTexCoord0, 2, GLES20.GL_FLOAT, false, 0,
          textureCoordinateData());
    }

    // Set barycentric coordinates (optional)
    int vertexAttribBarycentric =
        program.attribLocation("vertexAttribBarycentric");
    if (vertexAttribBarycentric > -1 && !BufferUtils.isEmpty(barycentricCoordinateData())) {
      GLES20.glEnableVertexAttribArray(vertexAttribBarycentric);
      // Both barycentric streams use three floats per vertex.
      GLES20.glVertexAttribPointer(vertexAttribBarycentric, 3, GLES20.GL_FLOAT, false, 0,
          barycentricCoordinateData());
    }

    // Set barycentric edge coordinates (optional)
    int vertexAttribEdgeBarycentric =
        program.attribLocation("vertexAttribEdgeBarycentric");
    if (vertexAttribEdgeBarycentric > -1 && !BufferUtils.isEmpty(barycentricEdgeCoordinateData())) {
      GLES20.glEnableVertexAttribArray(vertexAttribEdgeBarycentric);
      GLES20.glVertexAttribPointer(vertexAttribEdgeBarycentric, 3, GLES20.GL_FLOAT, false, 0,
          barycentricEdgeCoordinateData());
    }

    // Set inner outline normal (optional)
    int vertexAttribInnerOutlineNormal =
        program.attribLocation("vertexAttribInnerOutlineNormal");
    if (vertexAttribInnerOutlineNormal > -1 && !BufferUtils.isEmpty(innerOutlineNormalData())) {
      GLES20.glEnableVertexAttribArray(vertexAttribInnerOutlineNormal);
      // Inner and outer outline normals are two floats per vertex, unlike the three-float surface
      // normals.
      GLES20.glVertexAttribPointer(vertexAttribInnerOutlineNormal, 2, GLES20.GL_FLOAT, false, 0,
          innerOutlineNormalData());
    }

    // Set outer outline normal (optional)
    int vertexAttribOuterOutlineNormal =
        program.attribLocation("vertexAttribOuterOutlineNormal");
    if (vertexAttribOuterOutlineNormal > -1 && !BufferUtils.isEmpty(outerOutlineNormalData())) {
      GLES20.glEnableVertexAttribArray(vertexAttribOuterOutlineNormal);
      GLES20.glVertexAttribPointer(vertexAttribOuterOutlineNormal, 2, GLES20.GL_FLOAT, false, 0,
          outerOutlineNormalData());
    }

    // Rewind the index data that tells how to connect the vertices to triangles
    ((Buffer) indexData()).position(0);

    // Draw the mesh now
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexData().capacity(), GLES20.GL_UNSIGNED_SHORT,
        indexData());

    // Cleanup
    if (vertexAttribColor > -1 && !BufferUtils.isEmpty(colorData())) {
      // Before this point the index buffer was rewound to position 0 and drawn with its capacity
      // as the index count, so 6 shorts draw 2 triangles. Each disable repeats the condition of
      // its enable, so exactly the arrays turned on above are turned off again.
      GLES20.glDisableVertexAttribArray(vertexAttribColor);
    }
    if (vertexAttribNormal > -1 && !BufferUtils.isEmpty(normalData())) {
      GLES20.glDisableVertexAttribArray(vertexAttribNormal);
    }
    if (vertexAttribTexCoord0 > -1 && !BufferUtils.isEmpty(textureCoordinateData())) {
      GLES20.glDisableVertexAttribArray(vertexAttribTexCoord0);
    }
    if (vertexAttribBarycentric > -1 && !BufferUtils.isEmpty(barycentricCoordinateData())) {
      GLES20.glDisableVertexAttribArray(vertexAttribBarycentric);
    }
    if (vertexAttribEdgeBarycentric > -1 && !BufferUtils.isEmpty(barycentricEdgeCoordinateData())) {
      GLES20.glDisableVertexAttribArray(vertexAttribEdgeBarycentric);
    }
    if (vertexAttribInnerOutlineNormal > -1 && !BufferUtils.isEmpty(innerOutlineNormalData())) {
      GLES20.glDisableVertexAttribArray(vertexAttribInnerOutlineNormal);
    }
    if (vertexAttribOuterOutlineNormal > -1 && !BufferUtils.isEmpty(outerOutlineNormalData())) {
      GLES20.glDisableVertexAttribArray(vertexAttribOuterOutlineNormal);
    }
    // Positions were enabled with no condition, so they are disabled last, also with no condition.
    GLES20.glDisableVertexAttribArray(vertexAttribPosition);
  }

  /**
   * A new builder leaves both counts and maxInnerOutline at 0 and every buffer null until set.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Copies every field, including both counts and maxInnerOutline, into a new builder. Buffers are
   * passed by reference, so a mesh built from it shares them with this one.
   */
  public Builder toBuilder() {
    return new Builder().numIndices(numIndices)
        .indexData(indexData)
        .numVertices(numVertices)
        .vertexData(vertexData)
        .normalData(normalData)
        .colorData(colorData)
        .textureCoordinateData(textureCoordinateData)
        .barycentricCoordinateData(barycentricCoordinateData)
        .barycentricEdgeCoordinateData(barycentricEdgeCoordinateData)
        .innerOutlineNormalData(innerOutlineNormalData)
        .outerOutlineNormalData(outerOutlineNormalData)
        .pointData(pointData)
        .maxVector(maxVector)
        .minVector(minVector)
        .maxInnerOutline(maxInnerOutline);
  }

  /**
   * The builder does no validation, and build() passes whatever was set, nulls included, straight
   * to the constructor.
   */
  public static class Builder {

    private int numIndices;
    private ShortBuffer indexData;
    private int numVertices;
    private FloatBuffer vertexData;
    private FloatBuffer normalData;
    private FloatBuffer colorData;
    private FloatBuffer textureCoordinateData;
    private FloatBuffer barycentricCoordinateData;
    private FloatBuffer barycentricEdgeCoordinateData;
    private FloatBuffer innerOutlineNormalData;
    private FloatBuffer outerOutlineNormalData;
    private FloatBuffer pointData;
    private FloatBuffer maxVector;
    private FloatBuffer minVector;
    private float maxInnerOutline;

    public Builder numIndices(int numIndices) {
      this.numIndices = numIndices;
      return this;
    }

    public Builder indexData(ShortBuffer indexData) {
      this.indexData = indexData;
      return this;
    }

    public Builder numVertices(int numVertices) {
      this.numVertices = numVertices;
      return this;
    }

    public Builder vertexData(FloatBuffer vertexData) {
      this.vertexData = vertexData;
      return this;
    }

    /**
     * Setters marked nullable accept null for streams that a mesh may lack.
     */
    public Builder normalData(@Nullable FloatBuffer normalData) {
      this.normalData = normalData;
      return this;
    }

    public Builder colorData(@Nullable FloatBuffer colorData) {
      this.colorData = colorData;
      return this;
    }

    public Builder textureCoordinateData(@Nullable FloatBuffer textureCoordinateData) {
      this.textureCoordinateData = textureCoordinateData;
      return this;
    }

    public Builder barycentricCoordinateData(@Nullable FloatBuffer barycentricCoordinateData) {
      this.barycentricCoordinateData = barycentricCoordinateData;
      return this;
    }

    public Builder barycentricEdgeCoordinateData(
        @Nullable FloatBuffer barycentricEdgeCoordinateData) {
      this.barycentricEdgeCoordinateData = barycentricEdgeCoordinateData;
      return this;
    }

    public Builder innerOutlineNormalData(@Nullable FloatBuffer innerOutlineNormalData) {
      this.innerOutlineNormalData = innerOutlineNormalData;
      return this;
    }

    public Builder outerOutlineNormalData(@Nullable FloatBuffer outerOutlineNormalData) {
      this.outerOutlineNormalData = outerOutlineNormalData;
      return this;
    }

    public Builder pointData(@Nullable FloatBuffer pointData) {
      this.pointData = pointData;
      return this;
    }

    public Builder maxVector(@Nullable FloatBuffer maxVector) {
      this.maxVector = maxVector;
      return this;
    }

    public Builder minVector(@Nullable FloatBuffer minVector) {
      this.minVector = minVector;
      return this;
    }

    public Builder maxInnerOutline(float maxInnerOutline) {
      this.maxInnerOutline = maxInnerOutline;
      return this;
    }

    /**
     * Each call creates a new Mesh over the same buffer references, so two builds from one builder
     * share their buffers.
     */
    public Mesh build() {
      return new Mesh(numIndices, indexData, numVertices, vertexData, normalData, colorData,
          textureCoordinateData, barycentricCoordinateData, barycentricEdgeCoordinateData,
          innerOutlineNormalData, outerOutlineNormalData, pointData, maxVector, minVector,
          maxInnerOutline);
    }
  }

  /**
   * No file descriptors are written.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Both counts come first, then the index buffer, then eleven float buffers in field order, with
   * maxInnerOutline last. The parcel constructor must read in this exact sequence.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.numIndices);
    dest.writeInt(this.numVertices);
    // ParcelUtils owns the buffer encoding, and this method fixes only the order.
    ParcelUtils.writeShortBuffer(dest, this.indexData);
    ParcelUtils.writeFloatBuffer(dest, this.vertexData);
    ParcelUtils.writeFloatBuffer(dest, this.normalData);
    ParcelUtils.writeFloatBuffer(dest, this.colorData);
    ParcelUtils.writeFloatBuffer(dest, this.textureCoordinateData);
    ParcelUtils.writeFloatBuffer(dest, this.barycentricCoordinateData);
    ParcelUtils.writeFloatBuffer(dest, this.barycentricEdgeCoordinateData);
    ParcelUtils.writeFloatBuffer(dest, this.innerOutlineNormalData);
    ParcelUtils.writeFloatBuffer(dest, this.outerOutlineNormalData);
    ParcelUtils.writeFloatBuffer(dest, this.pointData);
    ParcelUtils.writeFloatBuffer(dest, this.maxVector);
    ParcelUtils.writeFloatBuffer(dest, this.minVector);
    dest.writeFloat(this.maxInnerOutline);
  }

  /**
   * Reads counts, the index buffer, the float buffers and maxInnerOutline in the same order
   * writeToParcel writes them. Swapping any two of these lines would put one stream's data into
   * another field.
   */
  protected Mesh(Parcel in) {
    this.numIndices = in.readInt();
    this.numVertices = in.readInt();
    this.indexData = ParcelUtils.readShortBuffer(in);
    this.vertexData = ParcelUtils.readFloatBuffer(in);
    this.normalData = ParcelUtils.readFloatBuffer(in);
    this.colorData = ParcelUtils.readFloatBuffer(in);
    this.textureCoordinateData = ParcelUtils.readFloatBuffer(in);
    this.barycentricCoordinateData = ParcelUtils.readFloatBuffer(in);
    this.barycentricEdgeCoordinateData = ParcelUtils.readFloatBuffer(in);
    this.innerOutlineNormalData = ParcelUtils.readFloatBuffer(in);
    this.outerOutlineNormalData = ParcelUtils.readFloatBuffer(in);
    this.pointData = ParcelUtils.readFloatBuffer(in);
    this.maxVector = ParcelUtils.readFloatBuffer(in);
    this.minVector = ParcelUtils.readFloatBuffer(in);
    this.maxInnerOutline = in.readFloat();
  }

  /**
   * Lets a Parcel recreate Mesh objects, singly or in arrays, through the parcel constructor.
   */
  public static final Parcelable.Creator<Mesh> CREATOR = new Parcelable.Creator<Mesh>() {
    @Override public Mesh createFromParcel(Parcel source) {
      return new Mesh(source);
    }

    @Override public Mesh[] newArray(int size) {
      return new Mesh[size];
    }
  };
}
