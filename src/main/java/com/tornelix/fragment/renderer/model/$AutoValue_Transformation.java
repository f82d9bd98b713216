/*
 * An immutable value holding a translation point, a rotation and a scale, with equality, hashing
 * and text output based on those three values. Instances are made through the constructor, which
 * rejects a null translation. The nested Builder collects the three values and hands them to the
 * concrete AutoValue_Transformation subclass. Builder.build() fails if any value was never set.
 */
package com.tornelix.fragment.renderer.model;

import android.graphics.PointF;

abstract class $AutoValue_Transformation extends Transformation {

  private final PointF translation;
  private final float rotation;
  private final float scale;

  $AutoValue_Transformation(
      PointF translation,
      float rotation,
      float scale) {
    // Only translation is checked, because rotation and scale are primitives and cannot be null.
    if (translation == null) {
      throw new NullPointerException("Null translation");
    }
    // The PointF is stored by reference and returned as is by translation(), so a caller that
    // mutates it changes what this instance reports.
    this.translation = translation;
    this.rotation = rotation;
    this.scale = scale;
  }

  @Override public PointF translation() {
    return translation;
  }

  @Override public float rotation() {
    return rotation;
  }

  @Override public float scale() {
    return scale;
  }

  @Override
  public String toString() {
    return "Transformation{"
        + "translation=" + translation
        + ", rotation=" + rotation
        + ", scale=" + scale
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Transformation) {
      Transformation that = (Transformation) o;
      // Floats are compared by bit pattern, so two NaN rotations count as equal, while 0.0f and
      // -0.0f count as different.
      return (this.translation.equals(that.translation()))
           && (Float.floatToIntBits(this.rotation) == Float.floatToIntBits(that.rotation()))
           && (Float.floatToIntBits(this.scale) == Float.floatToIntBits(that.scale()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash is built by repeatedly multiplying by 1000003 and XOR-ing in each field, using the
    // same float bit patterns as equals so that equal objects hash alike.
    int h = 1;
    h *= 1000003;
    h ^= this.translation.hashCode();
    h *= 1000003;
    h ^= Float.floatToIntBits(this.rotation);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.scale);
    return h;
  }

  static final class Builder extends Transformation.Builder {
    private PointF translation;
    /**
     * Boxed Float fields let null mean "never set", which a primitive float cannot express.
     */
    private Float rotation;
    private Float scale;
    Builder() {
    }
    Builder(Transformation source) {
      // This copies the source's PointF reference, not its coordinates, so the builder and the
      // source share one point.
      this.translation = source.translation();
      this.rotation = source.rotation();
      this.scale = source.scale();
    }
    @Override
    public Transformation.Builder translation(PointF translation) {
      this.translation = translation;
      return this;
    }
    @Override
    public Transformation.Builder rotation(float rotation) {
      this.rotation = rotation;
      return this;
    }
    @Override
    public Transformation.Builder scale(float scale) {
      this.scale = scale;
      return this;
    }
    @Override
    public Transformation build() {
      // Each unset property name is appended, so if translation and scale are unset the message
      // reads "Missing required properties: translation scale".
      String missing = "";
      if (this.translation == null) {
        missing += " translation";
      }
      if (this.rotation == null) {
        missing += " rotation";
      }
      if (this.scale == null) {
        missing += " scale";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Transformation(
          this.translation,
          this.rotation,
          this.scale);
    }
  }

}
