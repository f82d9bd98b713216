/*
 * Shows a single pack from the store and lets the user buy and install it through in-app billing.
 * onCreate binds the views, injects PackManager and the application Checkout, and renders the pack
 * passed in the intent. It then starts an activity checkout, creates its purchase flow and loads
 * the inventory to show the price. A purchase click waits for billing to be ready and launches the
 * flow. PurchaseListener receives the outcome and installs the pack, and the activity then
 * finishes with the pack's SKU as its result.
 */
package com.tornelix.fragment.store;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.view.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

public class PackActivity extends ActionBarActivity {
  private static final String TAG = PackActivity.class.getSimpleName();
  /**
   * Intent extra key used in both directions: the incoming intent carries the Pack parcelable
   * under it, and the result intent carries the installed pack's SKU string under the same key.
   */
  public static final String EXTRA_PACK = "extra_pack";

  @Inject PackManager packManager;
  @Inject Checkout applicationCheckout;

  ActivityCheckout checkout;

  Inventory inventory;

  Pack pack;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_pack);
    // Views must be bound after setContentView and before the toolbar setup and bindPack below,
    // since both use them.
    ButterKnife.inject(this);

    ((FragmentApp) getApplication()).inject(this);

    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    pack = getIntent().getParcelableExtra(EXTRA_PACK);
    bindPack(pack);

    // The indicator is attached only when bindPack set an adapter, which happens only if the pack
    // has an image list.
    if (images.getAdapter() != null) {
      indicator.setViewPager(images);
    }

    // Uses the injected application-wide Checkout, so the application injection earlier in
    // onCreate must come before this line.
    checkout = Checkout.forActivity(this, applicationCheckout);
    checkout.start();
    // The purchase flow is created once here and reused by purchase(). onActivityResult feeds
    // results into it and onDestroy tears it down.
    checkout.createPurchaseFlow(new PurchaseListener());

    inventory = checkout.loadInventory();
    inventory.whenLoaded(new Inventory.Listener() {
      @Override public void onLoaded(@NonNull Inventory.Products inventoryLoaded) {

        // Runs once the inventory has loaded, possibly after the screen is shown, so until then
        // the button keeps its layout text.
        updatePrice(pack, inventoryLoaded);
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding the result lets the checkout's purchase flow complete and report to
    // PurchaseListener.
    checkout.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onDestroy() {
    checkout.destroyPurchaseFlow();
    super.onDestroy();
  }

  private class PurchaseListener implements RequestListener<Purchase> {

    @Override public void onSuccess(@NonNull Purchase result) {
      onPurchased();
    }

    private void onPurchased() {
      installPack(pack);
    }

    /**
     * An already-owned item counts as a successful purchase, so the pack is still installed. A
     * user cancellation is ignored silently, and any other error is logged without telling the
     * user.
     */
    @Override public void onError(int response, @NonNull Exception e) {
      if (response == ResponseCodes.ITEM_ALREADY_OWNED) {
        onPurchased();
      } else if (response != ResponseCodes.USER_CANCELED) {
        Crashlytics.logException(e);
        Log.e(TAG, "Failed to purchase item.", e);
      }
    }
  }

  private void installPack(final Pack pack) {
    // The dialog is indeterminate and not cancelable, so the user waits until the install reports
    // back.
    final ProgressDialog dialog = ProgressDialog.show(PackActivity.this, null, getString(R.string.installing_pack), true, false);

    packManager.installPack(pack, new PackManager.OnPackInstalledListener() {
      @Override public void onPackInstalled(Pack installed) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }

        // The caller receives the installed pack's SKU under EXTRA_PACK together with RESULT_OK.
        Intent data = new Intent();
        data.putExtra(PackActivity.EXTRA_PACK, installed.sku());
        setResult(RESULT_OK, data);

        finish();
      }

      @Override public void onFailure(Exception e) {
        Crashlytics.logException(e);

        if (dialog.isShowing()) {
          dialog.dismiss();
        }

        // After a failed install only an error dialog is shown, and the activity stays open with
        // no result set.
        new AlertDialog.Builder(PackActivity.this).setTitle(R.string.error)
          .setMessage(R.string.error_pack_install_message)
          .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(@NonNull DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .show();
      }
    });
  }

  private void updatePrice(final Pack pack, Inventory.Products inventoryLoaded) {
    Inventory.Product inapp = inventoryLoaded.get(ProductTypes.IN_APP);
    // Stops at the first in-app SKU whose id equals the pack's SKU and formats its price into the
    // button label. With no match the label is left unchanged.
    for (Sku sku : inapp.getSkus()) {
      if (sku.id.equals(pack.sku())) {
        button.setText(getString(R.string.purchase_button, sku.price));
        break;
      }
    }
  }

  @InjectView(R.id.toolbar) Toolbar toolbar;
  @InjectView(R.id.images) ViewPager images;
  @InjectView(R.id.indicator) LinePageIndicator indicator;
  @InjectView(R.id.title) TextView title;
  @InjectView(R.id.subtitle) TextView subtitle;
  @InjectView(R.id.description) TextView description;
  @InjectView(R.id.purchase) Button button;

  private void bindPack(Pack pack) {
    title.setText(pack.title());
    subtitle.setText(pack.subtitle());
    description.setText(pack.description());

    // setup images
    List<String> list = pack.images();
    if (list != null) {
      // The list is copied before it goes to the adapter. A pack without an image list leaves the
      // pager with no adapter.
      images.setAdapter(new PackImageAdapter(new ArrayList<>(list)));
    }
  }

  @OnClick(R.id.purchase) public void purchase() {
    // whenReady defers the request until billing is ready. The purchase uses the pack's SKU, a
    // null payload and the flow created in onCreate, so the outcome reaches PurchaseListener.
    checkout.whenReady(new Checkout.ListenerAdapter() {
      @Override public void onReady(@NonNull BillingRequests requests) {
        requests.purchase(ProductTypes.IN_APP, pack.sku(), null, checkout.getPurchaseFlow());
      }
    });
  }
}
