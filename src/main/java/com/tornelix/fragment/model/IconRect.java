package com.tornelix.fragment.model;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;
import com.google.gson.TypeAdapterFactory;

@AutoValue public abstract class IconRect implements Parcelable {

  /**
   * Gson factory for the generated adapter, so that rects can be parsed from model JSON.
   */
  public static TypeAdapterFactory typeAdapterFactory() {
    return AutoValue_IconRect.typeAdapterFactory();
  }

  public static Builder builder() {
    return new $$AutoValue_IconRect.Builder();
  }

  public Builder toBuilder() {
    return new $$AutoValue_IconRect.Builder(this);
  }

  /**
   * The icon x coordinate.
   */
  public abstract int x();

  /**
   * The icon y coordinate.
   */
  public abstract int y();

  /**
   * The icon width.
   */
  public abstract int w();

  /**
   * The icon height.
   */
  public abstract int h();

  /**
   * Returns a copy of this rect built from its own builder.
   */
  public IconRect copy() {
    // Because the rect holds only ints, copy yields an equal value with the same x, y, w and h.
    return toBuilder().build();
  }

  /**
   * Builder.
   */
  @AutoValue.Builder public abstract static class Builder {

    /**
     * The icon x coordinate.
     */
    public abstract Builder x(int x);

    /**
     * The icon y coordinate.
     */
    public abstract Builder y(int y);

    /**
     * The icon width.
     */
    public abstract Builder w(int w);

    /**
     * The icon height.
     */
    public abstract Builder h(int h);

    /**
     * Build the instance.
     */
    public abstract IconRect build();
  }
}
