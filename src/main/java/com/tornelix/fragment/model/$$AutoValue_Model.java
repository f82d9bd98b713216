/*
 * Holds an immutable model description: a format number, a name, an icon rectangle, a mesh count
 * and a mesh list, a projection array, per-axis minimum and maximum values and an outline limit,
 * and any of these may be null. equals and hashCode treat null as a value of its own and compare
 * the float array by content, so two models built from equal parts match. The nested Builder
 * stores whatever it is given and builds with no required-field check, so an empty builder yields
 * a model whose fields are all null.
 */
package com.tornelix.fragment.model;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

abstract class $$AutoValue_Model extends Model {

  /**
   * Boxed wrapper types rather than primitives, so that each property can be absent as null.
   */
  private final Double fileFormat;
  private final String name;
  private final IconRect icon;
  private final Integer numMeshes;
  private final List<Mesh> meshes;
  /**
   * Kept as the caller's array reference, not a copy. The accessor returns that same array, so
   * writes through it change what equals, hashCode and toString see.
   */
  private final float[] baseModelProjection;
  private final Float maxVectorX;
  private final Float maxVectorY;
  private final Float maxVectorZ;
  private final Float minVectorX;
  private final Float minVectorY;
  private final Float minVectorZ;
  private final Float maxInnerOutline;

  /**
   * Assigns each argument as given with no null checks, since every property here is optional.
   */
  $$AutoValue_Model(
      @Nullable Double fileFormat,
      @Nullable String name,
      @Nullable IconRect icon,
      @Nullable Integer numMeshes,
      @Nullable List<Mesh> meshes,
      @Nullable float[] baseModelProjection,
      @Nullable Float maxVectorX,
      @Nullable Float maxVectorY,
      @Nullable Float maxVectorZ,
      @Nullable Float minVectorX,
      @Nullable Float minVectorY,
      @Nullable Float minVectorZ,
      @Nullable Float maxInnerOutline) {
    this.fileFormat = fileFormat;
    this.name = name;
    this.icon = icon;
    this.numMeshes = numMeshes;
    this.meshes = meshes;
    this.baseModelProjection = baseModelProjection;
    this.maxVectorX = maxVectorX;
    this.maxVectorY = maxVectorY;
    this.maxVectorZ = maxVectorZ;
    this.minVectorX = minVectorX;
    this.minVectorY = minVectorY;
    this.minVectorZ = minVectorZ;
    this.maxInnerOutline = maxInnerOutline;
  }

  @Nullable
  @Override
  public Double fileFormat() {
    return fileFormat;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public IconRect icon() {
    return icon;
  }

  @Nullable
  @Override
  public Integer numMeshes() {
    return numMeshes;
  }

  @Nullable
  @Override
  public List<Mesh> meshes() {
    // Returns the stored list itself. numMeshes is set on its own and is not checked against the
    // size of this list.
    return meshes;
  }

  @Nullable
  @Override
  public float[] baseModelProjection() {
    return baseModelProjection;
  }

  @Nullable
  @Override
  public Float maxVectorX() {
    return maxVectorX;
  }

  @Nullable
  @Override
  public Float maxVectorY() {
    return maxVectorY;
  }

  @Nullable
  @Override
  public Float maxVectorZ() {
    return maxVectorZ;
  }

  @Nullable
  @Override
  public Float minVectorX() {
    return minVectorX;
  }

  @Nullable
  @Override
  public Float minVectorY() {
    return minVectorY;
  }

  @Nullable
  @Override
  public Float minVectorZ() {
    return minVectorZ;
  }

  @Nullable
  @Override
  public Float maxInnerOutline() {
    return maxInnerOutline;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the projection's elements; plain concatenation of a float[] would
    // print only its type and identity hash.
    return "Model{"
        + "fileFormat=" + fileFormat + ", "
        + "name=" + name + ", "
        + "icon=" + icon + ", "
        + "numMeshes=" + numMeshes + ", "
        + "meshes=" + meshes + ", "
        + "baseModelProjection=" + Arrays.toString(baseModelProjection) + ", "
        + "maxVectorX=" + maxVectorX + ", "
        + "maxVectorY=" + maxVectorY + ", "
        + "maxVectorZ=" + maxVectorZ + ", "
        + "minVectorX=" + minVectorX + ", "
        + "minVectorY=" + minVectorY + ", "
        + "minVectorZ=" + minVectorZ + ", "
        + "maxInnerOutline=" + maxInnerOutline
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // instanceof Model admits any Model implementation, and that implementation's values are then
    // read through its accessors.
    if (o instanceof Model) {
      Model that = (Model) o;
      // A nullable field matches when both sides are null or when equals returns true. Float and
      // Double equals compare bit patterns, so NaN matches NaN while 0.0f and -0.0f differ. For
      // the projection, the field is read directly when the other object is also this class.
      // Arrays.equals then compares length and elements, so two distinct arrays {1f, 2f} match.
      return ((this.fileFormat == null) ? (that.fileFormat() == null) : this.fileFormat.equals(that.fileFormat()))
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.icon == null) ? (that.icon() == null) : this.icon.equals(that.icon()))
           && ((this.numMeshes == null) ? (that.numMeshes() == null) : this.numMeshes.equals(that.numMeshes()))
           && ((this.meshes == null) ? (that.meshes() == null) : this.meshes.equals(that.meshes()))
           && (Arrays.equals(this.baseModelProjection, (that instanceof $$AutoValue_Model) ? (($$AutoValue_Model) that).baseModelProjection : that.baseModelProjection()))
           && ((this.maxVectorX == null) ? (that.maxVectorX() == null) : this.maxVectorX.equals(that.maxVectorX()))
           && ((this.maxVectorY == null) ? (that.maxVectorY() == null) : this.maxVectorY.equals(that.maxVectorY()))
           && ((this.maxVectorZ == null) ? (that.maxVectorZ() == null) : this.maxVectorZ.equals(that.maxVectorZ()))
           && ((this.minVectorX == null) ? (that.minVectorX() == null) : this.minVectorX.equals(that.minVectorX()))
           && ((this.minVectorY == null) ? (that.minVectorY() == null) : this.minVectorY.equals(that.minVectorY()))
           && ((this.minVectorZ == null) ? (that.minVectorZ() == null) : this.minVectorZ.equals(that.minVectorZ()))
           && ((this.maxInnerOutline == null) ? (that.maxInnerOutline() == null) : this.maxInnerOutline.equals(that.maxInnerOutline()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: a null field contributes 0 and the array goes through Arrays.hashCode, so
    // models equal by content get equal hashes. For an all-null model every XOR is with 0, since
    // Arrays.hashCode of null is 0. That leaves 1000003 raised to the 13th power in wrapping int
    // arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= (fileFormat == null) ? 0 : fileFormat.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (icon == null) ? 0 : icon.hashCode();
    h *= 1000003;
    h ^= (numMeshes == null) ? 0 : numMeshes.hashCode();
    h *= 1000003;
    h ^= (meshes == null) ? 0 : meshes.hashCode();
    h *= 1000003;
    h ^= Arrays.hashCode(baseModelProjection);
    h *= 1000003;
    h ^= (maxVectorX == null) ? 0 : maxVectorX.hashCode();
    h *= 1000003;
    h ^= (maxVectorY == null) ? 0 : maxVectorY.hashCode();
    h *= 1000003;
    h ^= (maxVectorZ == null) ? 0 : maxVectorZ.hashCode();
    h *= 1000003;
    h ^= (minVectorX == null) ? 0 : minVectorX.hashCode();
    h *= 1000003;
    h ^= (minVectorY == null) ? 0 : minVectorY.hashCode();
    h *= 1000003;
    h ^= (minVectorZ == null) ? 0 : minVectorZ.hashCode();
    h *= 1000003;
    h ^= (maxInnerOutline == null) ? 0 : maxInnerOutline.hashCode();
    return h;
  }

  /**
   * Collects values in plain nullable fields. Setters may be called in any order and more than
   * once, and the last call wins.
   */
  static final class Builder extends Model.Builder {
    private Double fileFormat;
    private String name;
    private IconRect icon;
    private Integer numMeshes;
    private List<Mesh> meshes;
    private float[] baseModelProjection;
    private Float maxVectorX;
    private Float maxVectorY;
    private Float maxVectorZ;
    private Float minVectorX;
    private Float minVectorY;
    private Float minVectorZ;
    private Float maxInnerOutline;
    Builder() {
    }
    /**
     * Starts from an existing model's values. The list and array references are copied, not their
     * contents, so the builder and the source share them.
     */
    Builder(Model source) {
      this.fileFormat = source.fileFormat();
      this.name = source.name();
      this.icon = source.icon();
      this.numMeshes = source.numMeshes();
      this.meshes = source.meshes();
      this.baseModelProjection = source.baseModelProjection();
      this.maxVectorX = source.maxVectorX();
      this.maxVectorY = source.maxVectorY();
      this.maxVectorZ = source.maxVectorZ();
      this.minVectorX = source.minVectorX();
      this.minVectorY = source.minVectorY();
      this.minVectorZ = source.minVectorZ();
      this.maxInnerOutline = source.maxInnerOutline();
    }
    @Override
    public Model.Builder fileFormat(@Nullable Double fileFormat) {
      this.fileFormat = fileFormat;
      return this;
    }
    @Override
    public Model.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public Model.Builder icon(@Nullable IconRect icon) {
      this.icon = icon;
      return this;
    }
    @Override
    public Model.Builder numMeshes(@Nullable Integer numMeshes) {
      this.numMeshes = numMeshes;
      return this;
    }
    @Override
    public Model.Builder meshes(@Nullable List<Mesh> meshes) {
      this.meshes = meshes;
      return this;
    }
    /**
     * Stores the array reference it is given, so later writes by the caller to that array show up
     * in the built model.
     */
    @Override
    public Model.Builder baseModelProjection(@Nullable float[] baseModelProjection) {
      this.baseModelProjection = baseModelProjection;
      return this;
    }
    /**
     * The three maximum and three minimum axis values are independent; nothing here checks that a
     * maximum is at least its minimum.
     */
    @Override
    public Model.Builder maxVectorX(@Nullable Float maxVectorX) {
      this.maxVectorX = maxVectorX;
      return this;
    }
    @Override
    public Model.Builder maxVectorY(@Nullable Float maxVectorY) {
      this.maxVectorY = maxVectorY;
      return this;
    }
    @Override
    public Model.Builder maxVectorZ(@Nullable Float maxVectorZ) {
      this.maxVectorZ = maxVectorZ;
      return this;
    }
    @Override
    public Model.Builder minVectorX(@Nullable Float minVectorX) {
      this.minVectorX = minVectorX;
      return this;
    }
    @Override
    public Model.Builder minVectorY(@Nullable Float minVectorY) {
      this.minVectorY = minVectorY;
      return this;
    }
    @Override
    public Model.Builder minVectorZ(@Nullable Float minVectorZ) {
      this.minVectorZ = minVectorZ;
      return this;
    }
    @Override
    public Model.Builder maxInnerOutline(@Nullable Float maxInnerOutline) {
      this.maxInnerOutline = maxInnerOutline;
      return this;
    }
    @Override
    public Model build() {
      // No property is required, so build never throws for unset values; unset values reach
      // AutoValue_Model as null.
      return new AutoValue_Model(
          this.fileFormat,
          this.name,
          this.icon,
          this.numMeshes,
          this.meshes,
          this.baseModelProjection,
          this.maxVectorX,
          this.maxVectorY,
          this.maxVectorZ,
          this.minVectorX,
          this.minVectorY,
          this.minVectorZ,
          this.maxInnerOutline);
    }
  }

}
