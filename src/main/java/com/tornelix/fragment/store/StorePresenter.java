package com.tornelix.fragment.store;

import android.os.Bundle;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.HttpUrl;
import com.tornelix.fragment.R;
import com.tornelix.fragment.iab.Inventory;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.store.service.StoreApi;
import com.tornelix.fragment.store.service.model.PackListResponse;

import java.util.ArrayList;
import java.util.List;

import nucleus.presenter.RxPresenter;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Feeds the store page of StoreActivity: once the page has loaded it fetches the pack list, has the
 * activity query the billing inventory for it, and pushes the packs with their prices and states to
 * the page. Page links name what the app does (see overrideUrl); an owned pack is downloaded and
 * installed behind the activity's progress overlay.
 */
public class StorePresenter extends RxPresenter<StoreActivity> {

  private static final int REQUEST_PACKS = 1;

  /** The store page's host; its own links load in the webview. */
  static final String STORE_HOST = "store.example";
  /** Link query: buy the named pack, or download and install it when it is owned. */
  static final String QUERY_PURCHASE = "purchase";
  /** Link query: true hides the toolbar and tabs, false shows them. */
  static final String QUERY_HIDE_TABS = "hide-tabs";
  /** Link query: a link to another host that still loads in the webview. */
  static final String QUERY_STAY_IN_EMBED = "stay-in-embed";

  private final StoreApi storeApi;
  private final PackManager packManager;
  private final Tracker tracker;

  /** The store's packs, null until fetched; inventory stays null without billing. */
  List<Pack> packs;
  Inventory inventory;

  public StorePresenter(StoreApi storeApi, PackManager packManager, Tracker tracker) {
    this.storeApi = storeApi;
    this.packManager = packManager;
    this.tracker = tracker;
  }

  @Override protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    restartableFirst(REQUEST_PACKS, new Func0<Observable<PackListResponse>>() {
      @Override public Observable<PackListResponse> call() {
        return storeApi.listPacks()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
      }
    }, new Action2<StoreActivity, PackListResponse>() {
      @Override public void call(StoreActivity view, PackListResponse response) {
        packs = response.products();
        view.onPacksReceived(packs);
      }
    }, new Action2<StoreActivity, Throwable>() {
      @Override public void call(StoreActivity view, Throwable throwable) {
        Crashlytics.logException(throwable);
        view.store.showError(true);
      }
    });
  }

  /**
   * Links on the store page: QUERY_PURCHASE and QUERY_HIDE_TABS links are acted on here; other
   * links load in the webview when they are on the store's host or carry QUERY_STAY_IN_EMBED, and
   * open outside the app otherwise. Returns true when the webview must not load the url.
   */
  public boolean overrideUrl(String url) {
    StoreActivity view = getView();
    HttpUrl link = HttpUrl.parse(url);
    if (view == null) {
      return false;
    } else if (link == null) {
      view.launchExternalUrl(url);
    } else if (link.queryParameter(QUERY_PURCHASE) != null) {
      String sku = link.queryParameter(QUERY_PURCHASE);
      if (inventory != null && inventory.hasPurchase(sku)) {
        installPack(sku);
      } else {
        view.onPurchasePack(sku);
      }
    } else if (link.queryParameter(QUERY_HIDE_TABS) != null) {
      view.onSetTabsHidden(Boolean.parseBoolean(link.queryParameter(QUERY_HIDE_TABS)));
    } else if (link.host().equals(STORE_HOST) || link.queryParameter(QUERY_STAY_IN_EMBED) != null) {
      return false;
    } else {
      view.launchExternalUrl(url);
    }
    return true;
  }

  /** The store page has loaded (again): its pack list is fetched anew. */
  public void setWebviewReady(boolean ready) {
    if (ready) {
      start(REQUEST_PACKS);
    }
  }

  public void setInventory(Inventory inventory) {
    this.inventory = inventory;
    updatePrices();
  }

  public void onPurchaseComplete(Purchase purchase) {
    tracker.send(new HitBuilders.EventBuilder("Store", "purchase").setLabel(purchase.getSku()).build());
    installPack(purchase.getSku());
  }

  public void onPurchaseFailed(Throwable throwable) {
    Crashlytics.logException(throwable);
    tracker.send(new HitBuilders.EventBuilder("Store", "purchase_failed")
        .setLabel(throwable.getMessage()).build());
    StoreActivity view = getView();
    if (view != null) {
      Toast.makeText(view, view.getString(R.string.pack_store_purchase_failed,
          throwable.getMessage()), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Pushes the packs to the page: the billing store's price where it lists one, else the store
   * server's, and the state installed or owned. An owned metapack unlocks its packs for good.
   */
  private void updatePrices() {
    StoreActivity view = getView();
    if (view == null || packs == null) {
      return;
    }
    List<Pack> priced = new ArrayList<>(packs.size());
    boolean forever = false;
    for (Pack pack : packs) {
      String sku = pack.identifier();
      SkuDetails details = inventory != null ? inventory.getSkuDetails(sku) : null;
      boolean owned = inventory != null && inventory.hasPurchase(sku);
      boolean installed = packManager.isInstalled(sku);
      forever |= owned && pack.isMetapack();
      priced.add(pack.toBuilder()
          .price(details != null ? details.getPrice() : pack.price())
          .installed(installed)
          .state(installed ? Pack.STATE_INSTALLED : owned ? Pack.STATE_OWNED : pack.state())
          .build());
    }
    view.onPricesUpdated(priced);
    view.onForeverUnlock(forever);
  }

  /** Asks the store server for the pack's bundle and installs it, with the progress overlay. */
  private void installPack(String sku) {
    StoreActivity view = getView();
    if (view != null) {
      view.onDownloadPackStarted(1, 1);
    }
    add(storeApi.getDownloadUrl(sku)
        .flatMap(new Func1<Pack, Observable<Pack>>() {
          @Override public Observable<Pack> call(final Pack pack) {
            return Observable.create(new Observable.OnSubscribe<Pack>() {
              @Override public void call(final Subscriber<? super Pack> subscriber) {
                packManager.installPack(pack, new PackManager.OnPackInstalledListener() {
                  @Override public void onPackInstalled(Pack installed) {
                    subscriber.onNext(installed);
                    subscriber.onCompleted();
                  }

                  @Override public void onFailure(Exception e) {
                    subscriber.onError(e);
                  }
                });
              }
            });
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<Pack>deliverFirst())
        .subscribe(split(new Action2<StoreActivity, Pack>() {
          @Override public void call(StoreActivity view, Pack pack) {
            view.onDownloadPackFinished(pack);
            updatePrices();
          }
        }, new Action2<StoreActivity, Throwable>() {
          @Override public void call(StoreActivity view, Throwable throwable) {
            Crashlytics.logException(throwable);
            view.onDownloadPackError(throwable.getMessage());
          }
        })));
  }
}
