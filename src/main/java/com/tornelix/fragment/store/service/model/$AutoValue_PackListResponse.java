/*
 * Immutable value holder behind PackListResponse that keeps the nullable debug flag and the
 * required products list. It defines equality, hash and string form over both fields, and a null
 * debug equals only another null debug.
 */
package com.tornelix.fragment.store.service.model;

import android.support.annotation.Nullable;

import com.tornelix.fragment.model.Pack;

import java.util.List;

abstract class $AutoValue_PackListResponse extends PackListResponse {
  private final Boolean debug;
  private final List<Pack> products;

  $AutoValue_PackListResponse(
      @Nullable Boolean debug,
      List<Pack> products) {
    this.debug = debug;
    // A response without products is rejected at construction, so products() never returns null.
    if (products == null) {
      throw new NullPointerException("Null products");
    }
    this.products = products;
  }

  @Nullable
  @Override
  public Boolean debug() {
    return debug;
  }

  @Override
  public List<Pack> products() {
    return products;
  }

  @Override
  public String toString() {
    return "PackListResponse{"
        + "debug=" + debug + ", "
        + "products=" + products
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PackListResponse) {
      PackListResponse that = (PackListResponse) o;
      return ((this.debug == null) ? (that.debug() == null) : this.debug.equals(that.debug()))
          && (this.products.equals(that.products()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes each field in turn by multiplying by 1000003 and XOR-ing in its hash, with 0 for a
    // null debug, over the same fields that equals compares.
    int h = 1;
    h *= 1000003;
    h ^= (debug == null) ? 0 : this.debug.hashCode();
    h *= 1000003;
    h ^= this.products.hashCode();
    return h;
  }

}
