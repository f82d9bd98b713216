/*
 * Immutable pack description built by AutoValue. The abstract accessors define its properties, and
 * builder() and toBuilder() create or copy instances through the generated builder.
 * typeAdapterFactory() lets Gson read and write it, and it can also travel in a Parcel. Every
 * property except identifier may be null, and a pack can nest further packs in subpackages and
 * list its models.
 */
package com.tornelix.fragment.model;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;
import com.google.gson.TypeAdapterFactory;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class Pack implements Parcelable {

  public static final String STATE_OWNED = "owned";
  public static final String STATE_INSTALLED = "installed";

  /**
   * Returns the generated Gson factory, which GsonHelper registers so that JSON for Pack is read
   * into the generated concrete subclass.
   */
  public static TypeAdapterFactory typeAdapterFactory() {
    return AutoValue_Pack.typeAdapterFactory();
  }

  /**
   * True only when subpackages is a non-null, non-empty list, so a null list and an empty list
   * both count as a plain pack.
   */
  public boolean isMetapack() {
    return subpackages() != null && !subpackages().isEmpty();
  }

  /**
   * A null URL and an empty string both mean there is no bundle URL.
   */
  public boolean hasBundleUrl() {
    return bundleUrl() != null && !bundleUrl().isEmpty();
  }

  public abstract String identifier();

  /**
   * The pack's in-app product id, which is its identifier.
   */
  public String sku() {
    return identifier();
  }

  @Nullable
  public abstract String bundleUrl();

  @Nullable
  public abstract String title();

  @Nullable
  public abstract String nickname();

  @Nullable
  public abstract String subtitle();

  @Nullable
  public abstract String description();

  @Nullable
  public abstract String price();

  @Nullable
  public abstract Double priceNumber();

  @Nullable
  public abstract String modelNameFormat();

  @Nullable
  public abstract Boolean installed();

  @Nullable
  public abstract String state();

  @Nullable
  public abstract List<String> images();

  @Nullable
  public abstract List<Pack> subpackages();

  @Nullable
  public abstract List<Model> models();

  /**
   * Starts a builder pre-filled with this pack's values, so one field can be changed while the
   * rest are kept.
   */
  public Builder toBuilder() {
    return new $$AutoValue_Pack.Builder(this);
  }

  public static Builder builder() {
    return new $$AutoValue_Pack.Builder();
  }

  /**
   * Packs with the same identifier are equal whatever their other fields hold, so a copy with a
   * different state or price still equals the original.
   */
  @Override
  public boolean equals(Object o) {
    return o != null && o instanceof Pack && identifier().equals(((Pack) o).identifier());
  }

  @AutoValue.Builder
  public static abstract class Builder {
    public abstract Builder identifier(String identifier);
    public abstract Builder bundleUrl(@Nullable String bundleUrl);
    public abstract Builder title(@Nullable String title);
    public abstract Builder nickname(@Nullable String nickname);
    public abstract Builder subtitle(@Nullable String subtitle);
    public abstract Builder description(@Nullable String description);
    public abstract Builder priceNumber(@Nullable Double priceNumber);
    public abstract Builder price(@Nullable String price);
    public abstract Builder modelNameFormat(@Nullable String modelNameFormat);
    public abstract Builder installed(@Nullable Boolean installed);
    public abstract Builder state(@Nullable String state);
    public abstract Builder images(@Nullable List<String> images);
    public abstract Builder subpackages(@Nullable List<Pack> subpackages);
    public abstract Builder models(@Nullable List<Model> models);
    public abstract Pack build();
  }
}
