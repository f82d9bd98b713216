/*
 * Stand-in for OpenIAB's Inventory (not served here): the listed products and the purchases
 * that a store reported.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds purchases keyed by sku, so a repeat sku replaces its Purchase; product details appear only
 * if a caller adds them through getSkuMap.
 */
public class Inventory {

  private final Map<String, SkuDetails> skuMap = new HashMap<>();
  private final Map<String, Purchase> purchaseMap = new HashMap<>();

  public void addPurchase(Purchase purchase) {
    purchaseMap.put(purchase.getSku(), purchase);
  }

  public Map<String, SkuDetails> getSkuMap() {
    return skuMap;
  }

  public SkuDetails getSkuDetails(String sku) {
    return skuMap.get(sku);
  }

  public boolean hasPurchase(String sku) {
    return purchaseMap.containsKey(sku);
  }

  public Purchase getPurchase(String sku) {
    return purchaseMap.get(sku);
  }

  public List<String> getAllOwnedSkus() {
    return new ArrayList<>(purchaseMap.keySet());
  }

  public List<Purchase> getAllPurchases() {
    return new ArrayList<>(purchaseMap.values());
  }
}
