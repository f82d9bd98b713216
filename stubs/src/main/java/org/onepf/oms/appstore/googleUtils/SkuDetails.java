/*
 * Stand-in for OpenIAB's SkuDetails (not served here): a product and its listed price.
 */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

  private final String sku;
  private final String price;

  public SkuDetails(String sku, String price) {
    this.sku = sku;
    this.price = price;
  }

  public String getSku() {
    return sku;
  }

  public String getPrice() {
    return price;
  }
}
