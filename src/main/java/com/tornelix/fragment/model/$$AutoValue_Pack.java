/*
 * Holds an immutable description of a pack: a required identifier plus optional title, nickname,
 * subtitle and description text, a price as both a number and a string, an installed flag, a state
 * string, a model name format, a bundle URL, image names, models and nested subpackages. The
 * identifier is enforced in two places. The nested Builder reports it as missing with
 * IllegalStateException, and the constructor throws NullPointerException if it is null. Every
 * other field may be null and is stored exactly as given.
 */
package com.tornelix.fragment.model;

import java.util.List;

import javax.annotation.Nullable;

abstract class $$AutoValue_Pack extends Pack {

  /**
   * The one required property; its accessor and the hash depend on it being non-null.
   */
  private final String identifier;
  private final String title;
  private final String nickname;
  private final String subtitle;
  private final String description;
  /**
   * priceNumber and price are set separately; nothing here keeps the string consistent with the
   * number.
   */
  private final Double priceNumber;
  private final String price;
  /**
   * Boxed Boolean, so installed can be true, false or null.
   */
  private final Boolean installed;
  private final String state;
  private final String modelNameFormat;
  private final String bundleUrl;
  /**
   * Lists are stored by reference and may be null, which is distinct from an empty list.
   */
  private final List<String> images;
  private final List<Model> models;
  /**
   * Subpackages are themselves packs, so a pack can nest, and toString walks down through that
   * nesting.
   */
  private final List<Pack> subpackages;

  $$AutoValue_Pack(
      String identifier,
      @Nullable String title,
      @Nullable String nickname,
      @Nullable String subtitle,
      @Nullable String description,
      @Nullable Double priceNumber,
      @Nullable String price,
      @Nullable Boolean installed,
      @Nullable String state,
      @Nullable String modelNameFormat,
      @Nullable String bundleUrl,
      @Nullable List<String> images,
      @Nullable List<Model> models,
      @Nullable List<Pack> subpackages) {
    // Rejects null for callers that construct directly. Through the Builder, build() fails first
    // with IllegalStateException, so this check does not fire on that path.
    if (identifier == null) {
      throw new NullPointerException("Null identifier");
    }
    // After the check, the identifier and the thirteen optional values are stored exactly as
    // passed.
    this.identifier = identifier;
    this.title = title;
    this.nickname = nickname;
    this.subtitle = subtitle;
    this.description = description;
    this.priceNumber = priceNumber;
    this.price = price;
    this.installed = installed;
    this.state = state;
    this.modelNameFormat = modelNameFormat;
    this.bundleUrl = bundleUrl;
    this.images = images;
    this.models = models;
    this.subpackages = subpackages;
  }

  /**
   * Never null, because the constructor rejects null.
   */
  @Override
  public String identifier() {
    return identifier;
  }

  @Nullable
  @Override
  public String title() {
    return title;
  }

  @Nullable
  @Override
  public String nickname() {
    return nickname;
  }

  @Nullable
  @Override
  public String subtitle() {
    return subtitle;
  }

  @Nullable
  @Override
  public String description() {
    return description;
  }

  @Nullable
  @Override
  public Double priceNumber() {
    return priceNumber;
  }

  @Nullable
  @Override
  public String price() {
    return price;
  }

  @Nullable
  @Override
  public Boolean installed() {
    return installed;
  }

  @Nullable
  @Override
  public String state() {
    return state;
  }

  @Nullable
  @Override
  public String modelNameFormat() {
    return modelNameFormat;
  }

  @Nullable
  @Override
  public String bundleUrl() {
    return bundleUrl;
  }

  @Nullable
  @Override
  public List<String> images() {
    return images;
  }

  @Nullable
  @Override
  public List<Model> models() {
    return models;
  }

  @Nullable
  @Override
  public List<Pack> subpackages() {
    return subpackages;
  }

  @Override
  public String toString() {
    // Each field is concatenated as it is, so nulls print as "null" and lists print through their
    // own toString.
    return "Pack{"
        + "identifier=" + identifier + ", "
        + "title=" + title + ", "
        + "nickname=" + nickname + ", "
        + "subtitle=" + subtitle + ", "
        + "description=" + description + ", "
        + "priceNumber=" + priceNumber + ", "
        + "price=" + price + ", "
        + "installed=" + installed + ", "
        + "state=" + state + ", "
        + "modelNameFormat=" + modelNameFormat + ", "
        + "bundleUrl=" + bundleUrl + ", "
        + "images=" + images + ", "
        + "models=" + models + ", "
        + "subpackages=" + subpackages
        + "}";
  }

  /**
   * Hashes identifier alone, as Pack.equals compares identifiers only; identifier is hashed without
   * a null check because the constructor rejects null.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= identifier.hashCode();
    return h;
  }

  /**
   * Fields start as null; only identifier must be set before build.
   */
  static final class Builder extends Pack.Builder {
    private String identifier;
    private String title;
    private String nickname;
    private String subtitle;
    private String description;
    private Double priceNumber;
    private String price;
    private Boolean installed;
    private String state;
    private String modelNameFormat;
    private String bundleUrl;
    private List<String> images;
    private List<Model> models;
    private List<Pack> subpackages;
    Builder() {
    }
    /**
     * Copies the source's values. The lists are shared with the source by reference, not
     * duplicated.
     */
    Builder(Pack source) {
      this.identifier = source.identifier();
      this.title = source.title();
      this.nickname = source.nickname();
      this.subtitle = source.subtitle();
      this.description = source.description();
      this.priceNumber = source.priceNumber();
      this.price = source.price();
      this.installed = source.installed();
      this.state = source.state();
      this.modelNameFormat = source.modelNameFormat();
      this.bundleUrl = source.bundleUrl();
      this.images = source.images();
      this.models = source.models();
      this.subpackages = source.subpackages();
    }
    /**
     * Accepts null without complaint; a missing identifier is reported only when build runs.
     */
    @Override
    public Pack.Builder identifier(String identifier) {
      this.identifier = identifier;
      return this;
    }
    @Override
    public Pack.Builder title(@Nullable String title) {
      this.title = title;
      return this;
    }
    @Override
    public Pack.Builder nickname(@Nullable String nickname) {
      this.nickname = nickname;
      return this;
    }
    @Override
    public Pack.Builder subtitle(@Nullable String subtitle) {
      this.subtitle = subtitle;
      return this;
    }
    @Override
    public Pack.Builder description(@Nullable String description) {
      this.description = description;
      return this;
    }
    @Override
    public Pack.Builder priceNumber(@Nullable Double priceNumber) {
      this.priceNumber = priceNumber;
      return this;
    }
    @Override
    public Pack.Builder price(@Nullable String price) {
      this.price = price;
      return this;
    }
    @Override
    public Pack.Builder installed(@Nullable Boolean installed) {
      this.installed = installed;
      return this;
    }
    @Override
    public Pack.Builder state(@Nullable String state) {
      this.state = state;
      return this;
    }
    @Override
    public Pack.Builder modelNameFormat(@Nullable String modelNameFormat) {
      this.modelNameFormat = modelNameFormat;
      return this;
    }
    @Override
    public Pack.Builder bundleUrl(@Nullable String bundleUrl) {
      this.bundleUrl = bundleUrl;
      return this;
    }
    @Override
    public Pack.Builder images(@Nullable List<String> images) {
      this.images = images;
      return this;
    }
    @Override
    public Pack.Builder models(@Nullable List<Model> models) {
      this.models = models;
      return this;
    }
    @Override
    public Pack.Builder subpackages(@Nullable List<Pack> subpackages) {
      this.subpackages = subpackages;
      return this;
    }
    /**
     * identifier is the only required property. If it is unset, build throws IllegalStateException
     * with "Missing required properties: identifier" and no pack is created. Otherwise every other
     * value, null or not, is passed through.
     */
    @Override
    public Pack build() {
      String missing = "";
      if (this.identifier == null) {
        missing += " identifier";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Pack(
          this.identifier,
          this.title,
          this.nickname,
          this.subtitle,
          this.description,
          this.priceNumber,
          this.price,
          this.installed,
          this.state,
          this.modelNameFormat,
          this.bundleUrl,
          this.images,
          this.models,
          this.subpackages);
    }
  }

}
