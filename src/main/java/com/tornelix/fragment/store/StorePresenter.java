package com.tornelix.fragment.store;

import com.google.android.gms.analytics.Tracker;
import com.tornelix.fragment.iab.Inventory;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.store.service.StoreApi;

import org.onepf.oms.appstore.googleUtils.Purchase;

import nucleus.presenter.RxPresenter;

/**
 * Presenter of the pack store. (Surface only: filled by the store issue.)
 */
public class StorePresenter extends RxPresenter<StoreActivity> {

  public StorePresenter(StoreApi storeApi, PackManager packManager, Tracker tracker) {
  }

  public boolean overrideUrl(String url) {
    return false;
  }

  public void setWebviewReady(boolean ready) {
  }

  public void setInventory(Inventory inventory) {
  }

  public void onPurchaseComplete(Purchase purchase) {
  }

  public void onPurchaseFailed(Throwable throwable) {
  }
}
