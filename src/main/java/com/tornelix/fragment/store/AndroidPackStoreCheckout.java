/*
 * Adapts an ActivityCheckout billing session to the PackStoreCheckout interface, passing start,
 * stop and activity results straight through. Loading the inventory is asynchronous. The library
 * inventory is requested, and once it has loaded, its in-app products are converted into
 * PackStoreCheckout.Sku values and handed to the caller's listener.
 */
package com.tornelix.fragment.store;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;

/**
 * An implementation of PackStoreCheckout for Android that wraps an
 * underlying ActivityCheckout instance providing asynchronous
 * methods.
 */
public class AndroidPackStoreCheckout implements PackStoreCheckout {

  private ActivityCheckout checkout;

  public AndroidPackStoreCheckout(ActivityCheckout checkout) {
    this.checkout = checkout;
  }

  @Override
  public void start() {
    checkout.start();
  }

  @Override
  public void stop() {
    checkout.stop();
  }

  @Override
  public void loadInventory(final OnInventoryLoadListener listener) {
    Inventory inventory = checkout.loadInventory();
    inventory.whenLoaded(new Inventory.Listener() {
      @Override
      public void onLoaded(Inventory.Products products) {
        // Only the IN_APP product type is read, and just the id and price of each library SKU are
        // copied, so callers never see library types.
        ArrayList<org.solovyev.android.checkout.Sku> inapp = new ArrayList<>(
            products.get(ProductTypes.IN_APP).getSkus());

        List<Sku> skus = new ArrayList<>(inapp.size());
        for (org.solovyev.android.checkout.Sku sku : inapp) {
          skus.add(new Sku(sku.id, sku.price));
        }

        listener.onLoad(skus);
      }
    });
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // The library's answer is returned so the caller can tell whether this request code belonged
    // to the billing flow.
    return checkout.onActivityResult(requestCode, resultCode, data);
  }
}
