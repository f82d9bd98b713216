package com.tornelix.fragment.iab;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Store-independent view of queried products and purchases. Both list getters are declared
 * non-null.
 */
public interface Inventory {

  Map<String, SkuDetails> getSkuMap();

  /** Returns the listing details for an in-app product. */
  SkuDetails getSkuDetails(String sku);

  /** Returns whether or not there exists a purchase of the given product. */
  boolean hasPurchase(String sku);

  /** Returns purchase information for a given product. */
  Purchase getPurchase(String sku);

  /** Returns a list of all owned product IDs. */
  @Nonnull List<String> getAllOwnedSkus();

  /** Returns a list of all purchases. */
  @Nonnull List<Purchase> getAllPurchases();

}
