/*
 * Runs a two-tab screen for picking a pack: a list of installed packs and an embedded web store
 * page, switched by a pager with tabs. onCreate wires the views, loads the store URL with app and
 * device details as query parameters, and hands URL navigation and page readiness to the
 * presenter. The presenter calls back the public on* methods, which push pack prices and unlock
 * state into the page through JavaScript, run in-app billing queries and purchases, and fade a
 * download overlay in and out. Choosing a pack ends the screen with its identifier as result.
 */
package com.tornelix.fragment.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.common.source.SourceWebView;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.FragmentComponent;
import com.tornelix.fragment.R;
import com.tornelix.fragment.iab.InAppHelper;
import com.tornelix.fragment.iab.Inventory;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.store.service.StoreApi;
import com.tornelix.fragment.view.NoSwipeViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import nucleus.factory.PresenterFactory;
import nucleus.view.NucleusActionBarActivity;

import org.onepf.oms.appstore.googleUtils.Purchase;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreActivity extends NucleusActionBarActivity<StorePresenter> {

  private static final String TAG = StoreActivity.class.getSimpleName();

  private static final int REQUEST_PACK_INSTALL = 1;
  /**
   * Intent extra key under which onPackSelected returns the chosen pack identifier to the calling
   * screen.
   */
  public static final String SELECTED_PACK = "selected_pack";

  @InjectView(R.id.toolbar) Toolbar toolbar;
  @InjectView(R.id.tabs) TabLayout tabs;
  @InjectView(R.id.pager) NoSwipeViewPager pager;
  @InjectView(R.id.list) RecyclerView list;
  @InjectView(R.id.store) SourceWebView store;
  @InjectView(R.id.loading) RelativeLayout loading;
  @InjectView(R.id.loading_message) TextView loadingMessage;

  @Inject StoreApi storeApi;
  @Inject PackManager packManager;
  /**
   * Built in onCreate from the component's factory with this activity rather than field-injected;
   * onActivityResult gives it the first chance at every result.
   */
  InAppHelper inAppHelper;

  /**
   * Collects the inventory and purchase subscriptions so onDestroy can drop them together.
   */
  CompositeSubscription subscriptions = new CompositeSubscription();
  /**
   * True from the start of an overlay fade-in until a finish fade-out ends or an error hides the
   * overlay. It is read and written only inside runnables posted to the loading view or its
   * animator, so on the main thread.
   */
  boolean isLoading;

  /**
   * One pager tab: its title and the already-built view shown for it.
   */
  static class Page {
    String title;
    View view;

    Page(String title, View view) {
      this.title = title;
      this.view = view;
    }
  }

  private GenericAdapter adapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    FragmentComponent component = ((FragmentApp) getApplication()).component();
    // Fills storeApi and packManager, which the presenter factory reads, so this has to run before
    // anything asks for the presenter.
    component.inject(this);
    inAppHelper = component.inAppHelperFactory().createInAppHelper(this);
    // nucleus 2 builds the presenter from the factory it was given, not from an override.
    setPresenterFactory(getPresenterFactory());

    super.onCreate(savedInstanceState);

    // Sets the default font path used by the Calligraphy wrapper that attachBaseContext installs.
    CalligraphyConfig.initDefault("fonts/helvetica_neue.otf",
        R.attr.fontpath);

    setContentView(R.layout.activity_store);
    // Binds the @InjectView fields; it must follow setContentView because the views are looked up
    // in the inflated layout.
    ButterKnife.inject(this);

    toolbar.setTitle(R.string.select_pack);
    toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    list.setLayoutManager(new LinearLayoutManager(this));
    // Tapping an installed pack selects it at once and closes the screen through onPackSelected.
    list.setAdapter(new PackAdapter(packManager, new PackAdapter.OnPackClickListener() {
      @Override public void onPackClick(Pack pack) {
        onPackSelected(pack.identifier());
      }
    }));

    // Store page address; the query parameters tell the page it is embedded and describe the app
    // and the device. This exact string is also what onPageFinished compares against.
    Uri uri = Uri.parse("https://store.example/iap/fragment")
        .buildUpon()
        .appendQueryParameter("app-embed", "true")
        .appendQueryParameter("app-id", getApplication().getPackageName())
        .appendQueryParameter("app-version", "1.3.6")
        .appendQueryParameter("device", Build.MODEL)
        .appendQueryParameter("vendor-id", Build.MANUFACTURER)
        .appendQueryParameter("os", "android")
        .appendQueryParameter("os-version", Build.VERSION.RELEASE)
        .build();
    store.setLoading(true);
    Timber.d("Loading url: %s", uri.toString());
    store.getWebview().loadUrl(uri.toString());
    store.getWebview().setWebViewClient(new WebViewClient() {
      // Set on any load error and cleared when a new page starts, so a failed load never marks the
      // webview ready.
      boolean hasError = false;

      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the webview from loading the URL itself, so the presenter decides
        // which links stay inside the page.
        return getPresenter().overrideUrl(url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        hasError = true;
        store.showError(true);
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        hasError = false;
      }

      @Override public void onPageFinished(WebView view, String url) {
        // Only the store page itself, loaded without error, marks the webview ready.
        if (!hasError && url.equals(uri.toString())) {
          store.setLoading(false);
          StorePresenter presenter = getPresenter();
          if (presenter != null) {
            presenter.setWebviewReady(true);
          }
        }
      }
    });

    // The page order fixes the tab indices: 0 is the installed list and 1 is the store, which
    // onBackPressed relies on.
    pager.setAdapter(adapter = new GenericAdapter(Arrays.asList(
        new Page(getString(R.string.store_tab_installed), list),
        new Page(getString(R.string.store_tab_store), store))));

    tabs.setupWithViewPager(pager);
  }

  @Override protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
  }

  @Override public void onBackPressed() {
    // On the store tab, Back first walks the webview history and only leaves the screen when there
    // is none.
    if (pager.getCurrentItem() == 1 && store.getWebview().canGoBack()) {
      store.getWebview().goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Builds the presenter from the injected store API and pack manager plus the application's
   * analytics tracker.
   */
  @Override public PresenterFactory<StorePresenter> getPresenterFactory() {
    return new PresenterFactory<StorePresenter>() {
      @Override public StorePresenter createPresenter() {
        Tracker tracker = ((FragmentApp) getApplication()).getTracker();
        return new StorePresenter(storeApi, packManager, tracker);
      }
    };
  }

  /**
   * Turns the packs into their identifiers, sets up billing, then queries inventory for those
   * identifiers on the io scheduler and hands the result to the presenter on the main thread. A
   * failure is logged and passed on as a null inventory, so the presenter still gets an answer.
   * getPresenter() is checked for null before either call.
   */
  public void onPacksReceived(List<Pack> packs) {
    Timber.d("Querying inventory for packs: %s", packs);
    final List<String> skus = new ArrayList<>(packs.size());
    for (Pack pack : packs) {
      skus.add(pack.identifier());
    }

    subscriptions.add(inAppHelper.setup()
        .observeOn(Schedulers.io())
        .flatMap(new Func1<Boolean, Observable<Inventory>>() {
          @Override public Observable<Inventory> call(Boolean aBoolean) {
            return inAppHelper.queryInventory(skus);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Inventory>() {
          @Override public void call(Inventory inventory) {
            StorePresenter presenter = getPresenter();
            if (presenter != null) {
              presenter.setInventory(inventory);
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            Crashlytics.logException(throwable);
            StorePresenter presenter = getPresenter();
            if (presenter != null) {
              presenter.setInventory(null);
            }
          }
        }));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Billing handles its own request codes; any result it does not claim goes to the default
    // handling.
    if (!inAppHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Subscriptions live until the screen is destroyed, so a purchase whose dialog stopped the screen
   * still delivers its result.
   */
  @Override protected void onDestroy() {
    subscriptions.clear();
    super.onDestroy();
  }

  /**
   * Returns the identifier with RESULT_OK under SELECTED_PACK and finishes the screen.
   */
  public void onPackSelected(String sku) {
    Intent data = new Intent();
    data.putExtra(SELECTED_PACK, sku);
    setResult(RESULT_OK, data);
    finish();
  }

  public void onPricesUpdated(List<Pack> packs) {

    // The packs are serialized to JSON and spliced in as a literal argument of the page's hook
    // call, so the text must form valid JavaScript.
    String packsJson = GsonHelper.GSON.toJson(packs);
    Timber.d("Sending response: %s", packsJson);
    store.getWebview()
        .loadUrl(String.format("javascript:EmbedHooks.updateIAPData(\"fragment\", %s)", packsJson));
  }

  public void onForeverUnlock(boolean enabled) {
    // %b formats the flag as true or false, which the page reads as a JavaScript boolean literal.
    store.getWebview().loadUrl(String.format("javascript:EmbedHooks.setForeverUnlock(%b)", enabled));
  }

  public void launchExternalUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(intent);
  }

  /**
   * Posted to the overlay's next animation frame, so it runs on the main thread. The message is
   * updated on every call, but the fade-in starts only while isLoading is false. Its start action
   * resets alpha to 0 and shows the overlay, so each fade-in begins fully transparent.
   */
  public void onDownloadPackStarted(final int current, final int total) {
    ViewCompat.postOnAnimation(loading, new Runnable() {
      @Override public void run() {
        loadingMessage.setText(getPackTitle(current, total));
        if (!isLoading) {
          ViewCompat.animate(loading)
              .alpha(1)
              .withStartAction(new Runnable() {
                @Override public void run() {
                  isLoading = true;
                  loading.setAlpha(0);
                  loading.setVisibility(View.VISIBLE);
                }
              })
              .start();
        }
      }
    });
  }

  /**
   * Picks the progress message from the two counts. Example: total 1 gives the single-pack text,
   * and total 2 with current 1 gives the current/total message. For total 5, current 5 leaves
   * remaining 0 (last-pack text), current 4 leaves 1 (almost-done text), and current 2 leaves 3
   * (current/total message). A total of 0 or below also takes the second branch.
   */
  private String getPackTitle(int current, int total) {
    String title;
    if (total == 1) {
      title = getString(R.string.pack_store_downloading_single_pack);
    } else if (total <= 2) {
      title = getString(R.string.pack_store_downloading_pack_message, current, total);
    } else {
      int remaining = total - current;
      switch (remaining) {
        case 0: title = getString(R.string.pack_store_downloading_pack_last_pack); break;
        case 1: title = getString(R.string.pack_store_downloading_pack_almost_done); break;
        default: title = getString(R.string.pack_store_downloading_pack_message, current, total);
      }
    }
    return title;
  }

  /**
   * The fade-out clears isLoading in its end action, so the next download fades the overlay back
   * in. The installed list is refreshed so it shows the new pack.
   */
  public void onDownloadPackFinished(Pack pack) {
    ViewCompat.postOnAnimation(loading, new Runnable() {
      @Override public void run() {
        list.getAdapter().notifyDataSetChanged();
        ViewCompat.animate(loading)
            .alpha(0)
            .withEndAction(new Runnable() {
              @Override public void run() {
                isLoading = false;
                loading.setVisibility(View.GONE);
              }
            })
            .start();
      }
    });
  }

  /**
   * Hides the overlay and clears isLoading, so a later download start fades it back in.
   */
  public void onDownloadPackError(String message) {
    ViewCompat.postOnAnimation(loading, new Runnable() {
      @Override public void run() {
        isLoading = false;
        loading.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Starts a billing purchase for the identifier and passes the resulting purchase or error to the
   * presenter on the main thread.
   */
  public void onPurchasePack(String sku) {
    subscriptions.add(inAppHelper.purchase(sku)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Purchase>() {
          @Override public void call(Purchase purchase) {
            getPresenter().onPurchaseComplete(purchase);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            getPresenter().onPurchaseFailed(throwable);
          }
        }));
  }

  /**
   * Hiding slides the toolbar up by its own height and the tabs up by their top plus their height,
   * which puts the tab bar's bottom edge at its parent's top. Showing slides both back to 0. The
   * motion accelerates on the way out and decelerates on the way back.
   */
  public void onSetTabsHidden(boolean hide) {
    if (hide) {
      toolbar.animate()
          .translationY(-toolbar.getHeight())
          .setInterpolator(new AccelerateInterpolator(2));
      tabs.animate()
          .translationY(-tabs.getTop() - tabs.getHeight())
          .setInterpolator(new AccelerateInterpolator(2))
          .start();
    } else {
      toolbar.animate()
          .translationY(0)
          .setInterpolator(new DecelerateInterpolator(2));
      tabs.animate()
          .translationY(0)
          .setInterpolator(new DecelerateInterpolator(2))
          .start();
    }
  }

  /**
   * Serves fixed, prebuilt views as pager pages instead of creating them, and uses each view as
   * its own page key.
   */
  static class GenericAdapter extends PagerAdapter {
    List<Page> pages;

    GenericAdapter(List<Page> pages) {
      this.pages = pages;
    }

    @Override public int getCount() {
      return pages.size();
    }

    @Override public CharSequence getPageTitle(int position) {
      return pages.get(position).title;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      View v = pages.get(position).view;
      // Pages declared inside the pager in the layout are already its children.
      if (v.getParent() == null) container.addView(v);
      return v;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      // Detaches the view but keeps it in pages, so instantiateItem can add it again later.
      container.removeView(pages.get(position).view);
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the view itself as the key, so a page matches only its own view.
      return view.equals(object);
    }
  }
}
