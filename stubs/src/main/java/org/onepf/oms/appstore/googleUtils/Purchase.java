/*
 * Stand-in for OpenIAB's Purchase (not served here): the product a purchase is for.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

  private final String sku;

  public Purchase(String sku) {
    this.sku = sku;
  }

  public String getSku() {
    return sku;
  }
}
