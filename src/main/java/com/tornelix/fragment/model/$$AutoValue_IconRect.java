/*
 * Holds an immutable rectangle of four int values, x, y, w and h, with value-based equals,
 * hashCode and toString. Its nested Builder collects the four values in boxed fields and creates
 * an AutoValue_IconRect only after every one has been set.
 */
package com.tornelix.fragment.model;

abstract class $$AutoValue_IconRect extends IconRect {

  private final int x;
  private final int y;
  private final int w;
  private final int h;

  $$AutoValue_IconRect(
      int x,
      int y,
      int w,
      int h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  @Override
  public int x() {
    return x;
  }

  @Override
  public int y() {
    return y;
  }

  @Override
  public int w() {
    return w;
  }

  @Override
  public int h() {
    return h;
  }

  @Override
  public String toString() {
    return "IconRect{"
        + "x=" + x + ", "
        + "y=" + y + ", "
        + "w=" + w + ", "
        + "h=" + h
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the other object's accessors, so any IconRect with the same four values
    // counts as equal, whatever its concrete class.
    if (o instanceof IconRect) {
      IconRect that = (IconRect) o;
      return (this.x == that.x())
          && (this.y == that.y())
          && (this.w == that.w())
          && (this.h == that.h());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplying by 1000003 before each XOR makes field order matter, so in wrapping int
    // arithmetic swapping x and y usually gives a different hash.
    int h = 1;
    h *= 1000003;
    h ^= x;
    h *= 1000003;
    h ^= y;
    h *= 1000003;
    h ^= w;
    h *= 1000003;
    // this.h names the field here, because the local h shadows it.
    h ^= this.h;
    return h;
  }

  static final class Builder extends IconRect.Builder {
    /**
     * Boxed so that null can mean the value has not been set yet.
     */
    private Integer x;
    private Integer y;
    private Integer w;
    private Integer h;
    Builder() {
    }
    Builder(IconRect source) {
      this.x = source.x();
      this.y = source.y();
      this.w = source.w();
      this.h = source.h();
    }
    @Override
    public IconRect.Builder x(int x) {
      this.x = x;
      return this;
    }
    @Override
    public IconRect.Builder y(int y) {
      this.y = y;
      return this;
    }
    @Override
    public IconRect.Builder w(int w) {
      this.w = w;
      return this;
    }
    @Override
    public IconRect.Builder h(int h) {
      this.h = h;
      return this;
    }
    @Override
    public IconRect build() {
      // Gathers every unset name before throwing, so with only x and w set the message reads
      // "Missing required properties: y h".
      String missing = "";
      if (this.x == null) {
        missing += " x";
      }
      if (this.y == null) {
        missing += " y";
      }
      if (this.w == null) {
        missing += " w";
      }
      if (this.h == null) {
        missing += " h";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_IconRect(
          this.x,
          this.y,
          this.w,
          this.h);
    }
  }

}
