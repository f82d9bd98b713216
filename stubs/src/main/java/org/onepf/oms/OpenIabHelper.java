/*
 * Stand-in for OpenIAB's OpenIabHelper, which is not served here. No app store is reachable from
 * this program, so the stand-in answers as a store would for a user who has paid for nothing:
 * setup succeeds, the inventory holds no purchase and no listing, and every purchase fails. Only
 * a test may answer otherwise, by setting purchaseResponse through reflection.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Intent;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenIabHelper {

  private static final String STORE_NAME = "unavailable";

  /** The store's answer to every purchase: billing is unavailable here. */
  private static int purchaseResponse = IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;

  private final Options options;
  private final Inventory inventory = new Inventory();
  private boolean setupDone;

  public OpenIabHelper(Activity activity, Options options) {
    this.options = options;
  }

  public boolean setupSuccessful() {
    return setupDone;
  }

  public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
    setupDone = true;
    listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
  }

  public String getConnectedAppstoreName() {
    return setupDone ? STORE_NAME : null;
  }

  public void dispose() {
    setupDone = false;
  }

  /** Lists no product details, and as owned only what a purchase here bought. */
  public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
    if (!setupDone) {
      throw new IabException(IabHelper.BILLING_RESPONSE_RESULT_ERROR, "Setup not done.");
    }
    return inventory;
  }

  /** Answers with purchaseResponse: refused (billing unavailable) unless a test set it paid. */
  public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
      IabHelper.OnIabPurchaseFinishedListener listener) {
    if (purchaseResponse != IabHelper.BILLING_RESPONSE_RESULT_OK) {
      listener.onIabPurchaseFinished(new IabResult(purchaseResponse, "Billing is unavailable."), null);
      return;
    }
    Purchase purchase = new Purchase(sku);
    inventory.addPurchase(purchase);
    listener.onIabPurchaseFinished(new IabResult(purchaseResponse, "Purchase successful."), purchase);
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public static class Options {
    final Map<String, String> storeKeys;

    Options(Map<String, String> storeKeys) {
      this.storeKeys = storeKeys;
    }

    public static class Builder {
      private final Map<String, String> storeKeys = new HashMap<>();

      public Builder setStoreSearchStrategy(int strategy) {
        return this;
      }

      public Builder setVerifyMode(int verifyMode) {
        return this;
      }

      public Builder addStoreKeys(Map<String, String> keys) {
        storeKeys.putAll(keys);
        return this;
      }

      public Options build() {
        return new Options(storeKeys);
      }
    }
  }
}
