/*
 * Stand-in for OpenIAB's IabHelper (not served here): the listener types and response codes that
 * the OpenIabHelper stand-in answers with.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabHelper {

  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }
}
