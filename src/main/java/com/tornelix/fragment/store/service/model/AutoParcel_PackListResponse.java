/*
 * Value class behind PackListResponse that holds a debug flag and a non-null list of packs, with
 * equals and hashCode built from both fields.
 */
package com.tornelix.fragment.store.service.model;

import com.tornelix.fragment.model.Pack;

import java.util.List;

final class AutoParcel_PackListResponse extends PackListResponse {
  private final boolean debug;
  private final List<Pack> products;

  AutoParcel_PackListResponse(
      boolean debug,
      List<Pack> products) {
    this.debug = debug;
    // Only products is checked, so a null list fails here rather than later in equals or hashCode.
    if (products == null) {
      throw new NullPointerException("Null products");
    }
    this.products = products;
  }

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
      // Matches any PackListResponse, comparing through its accessors; because debug is boxed
      // first, a null from that.debug() compares unequal.
      return (Boolean.valueOf(this.debug).equals(that.debug()))
           && (this.products.equals(that.products()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h ^= debug ? 1231 : 1237;
    h *= 1000003;
    h ^= products.hashCode();
    return h;
  }

}
