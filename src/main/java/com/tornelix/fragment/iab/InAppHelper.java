package com.tornelix.fragment.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

import rx.Observable;

/**
 * Rx wrapper around an app-store billing helper. Each operation is exposed as an Observable.
 */
public interface InAppHelper {

  /** connects to the appropriate app store */
  Observable<Boolean> setup();

  /**
   * handles cleanup after being called
   */
  void dispose();

  /** queries the store for available products */
  Observable<Inventory> queryInventory(List<String> skus);

  /** purchases the product */
  Observable<Purchase> purchase(String sku);

  /** handle activity result in your activity and pass it to this */
  boolean handleActivityResult(int requestCode, int resultCode, Intent data);

  interface PurchaseResult {
    Purchase info();

    IabResult result();
  }

  interface InventoryResult {
    Inventory inventory();

    IabResult result();
  }

  /** factory for creating in-app helpers for the current environment */
  public interface Factory {
    /**
     * Builds a helper bound to the given activity, which the purchase flow launches from.
     */
    InAppHelper createInAppHelper(Activity activity);
  }
}
