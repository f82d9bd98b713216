/*
 * Implements InAppHelper on top of OpenIAB, turning its listener callbacks and blocking calls into
 * RxJava observables. Each instance owns one OpenIabHelper, built for the given activity with the
 * keys from InAppConfig.STORE_KEYS_MAP. setup connects that helper to a store, and queryInventory
 * and purchase then go through the same helper. A purchase result comes back through the activity,
 * which must pass it to handleActivityResult, and dispose releases the helper.
 */
package com.tornelix.fragment.iab;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.onepf.oms.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

public class ReleaseInAppHelper implements InAppHelper {
  private static final String TAG = ReleaseInAppHelper.class.getSimpleName();

  /**
   * Request code handed to launchPurchaseFlow; the activity result that carries it has to be
   * passed to handleActivityResult so the helper can match it to the purchase.
   */
  private static final int REQUEST_CODE_PURCHASE = 0x100;

  private final OpenIabHelper helper;
  private final Activity activity;

  public ReleaseInAppHelper(Activity activity) {
    this.activity = activity;

    // OpenIAB logging gets a tag but is switched off.
    Logger.setLogTag("OpenIAB");
    Logger.setLoggable(false);

    // Store keys come from InAppConfig, filled when that class loads.
    OpenIabHelper.Options options = new OpenIabHelper.Options.Builder() //
        .setStoreSearchStrategy(2) //
        .setVerifyMode(0) //
        .addStoreKeys(InAppConfig.STORE_KEYS_MAP) //
        .build();

    helper = new OpenIabHelper(activity, options);
  }

  @Override public Observable<Boolean> setup() {
    // Setup runs again on each subscription; if the helper is already set up, it emits true at
    // once without reconnecting.
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
      @Override public void call(final Subscriber<? super Boolean> subscriber) {
        if (!helper.setupSuccessful()) {
          helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override public void onIabSetupFinished(IabResult result) {
              Log.d(TAG, "Connected to store: " + helper.getConnectedAppstoreName());
              if (result.isSuccess()) {
                subscriber.onNext(true);
                subscriber.onCompleted();
              } else {
                // A failed setup becomes an InAppHelperException carrying the store's message, so
                // subscribers see an error and never a false value.
                subscriber.onError(new InAppHelperException(result.getMessage()));
              }
            }
          });
        } else {
          Log.d(TAG, "Already connected to store: " + helper.getConnectedAppstoreName());
          subscriber.onNext(true);
          subscriber.onCompleted();
        }
      }
    });
  }

  @Override public void dispose() {
    helper.dispose();
  }

  @Override public Observable<Inventory> queryInventory(final List<String> skus) {
    // defer runs the query again on each subscription, on the subscribing thread, and turns an
    // IabException into an error notification instead of throwing it.
    return Observable.defer(new Func0<Observable<Inventory>>() {
      @Override public Observable<Inventory> call() {
        try {
          org.onepf.oms.appstore.googleUtils.Inventory inv = helper.queryInventory(true,
              skus);
          // The library inventory is wrapped so callers depend only on this package's Inventory
          // interface.
          return Observable.just(new WrappedInventory(inv));
        } catch (IabException e) {
          return Observable.error(e);
        }
      }
    });
  }

  @Override public Observable<Purchase> purchase(final String sku) {
    return Observable.create(new Observable.OnSubscribe<Purchase>() {
      @Override public void call(final Subscriber<? super Purchase> subscriber) {
        helper.launchPurchaseFlow(activity, sku, REQUEST_CODE_PURCHASE,
            new IabHelper.OnIabPurchaseFinishedListener() {
              @Override
              public void onIabPurchaseFinished(IabResult result, Purchase info) {
                // A response code of 7 is handled like success, so info is emitted as the result
                // instead of an error.
                if (result.isSuccess() || result.getResponse() == 7) {
                  subscriber.onNext(info);
                  subscriber.onCompleted();
                } else {
                  subscriber.onError(new InAppHelperException(result.getMessage()));
                }
              }
            });
      }
    });
  }

  @Override public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return helper.handleActivityResult(requestCode, resultCode, data);
  }

  /**
   * Adapter that forwards each Inventory call unchanged to the OpenIAB inventory.
   */
  static class WrappedInventory implements Inventory {

    private org.onepf.oms.appstore.googleUtils.Inventory delegate;

    public WrappedInventory(org.onepf.oms.appstore.googleUtils.Inventory delegate) {
      this.delegate = delegate;
    }

    @Override public Map<String, SkuDetails> getSkuMap() {
      return delegate.getSkuMap();
    }

    @Override public SkuDetails getSkuDetails(String sku) {
      return delegate.getSkuDetails(sku);
    }

    @Override public boolean hasPurchase(String sku) {
      return delegate.hasPurchase(sku);
    }

    @Override public Purchase getPurchase(String sku) {
      return delegate.getPurchase(sku);
    }

    @Nonnull @Override public List<String> getAllOwnedSkus() {
      return delegate.getAllOwnedSkus();
    }

    @Nonnull @Override public List<Purchase> getAllPurchases() {
      return delegate.getAllPurchases();
    }
  }

  /**
   * Factory bound by IabModule; each call builds a new helper, and so a new OpenIabHelper, for the
   * given activity.
   */
  public static class Factory implements InAppHelper.Factory {
    @Override public InAppHelper createInAppHelper(Activity activity) {
      return new ReleaseInAppHelper(activity);
    }
  }
}
