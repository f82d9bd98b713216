/*
 * Abstracts the store's billing checkout. start and stop bracket a session, the inventory arrives
 * asynchronously through OnInventoryLoadListener as id and price pairs, and activity results are
 * passed to onActivityResult.
 */
package com.tornelix.fragment.store;

import android.content.Intent;

import java.util.Collection;

public interface PackStoreCheckout {

  void start();

  void stop();

  void loadInventory(OnInventoryLoadListener listener);

  boolean onActivityResult(int requestCode, int resultCode, Intent data);

  interface OnInventoryLoadListener {
    void onLoad(Collection<Sku> skus);
  }

  class Sku {

    public String id;
    public String price;

    public Sku(){}

    public Sku(String id, String price) {
      this.id = id;
      this.price = price;
    }
  }
}
