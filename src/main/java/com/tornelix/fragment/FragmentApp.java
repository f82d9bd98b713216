package com.tornelix.fragment;

import android.app.Application;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.fragment.iab.InAppConfig;
import com.tornelix.fragment.modules.AppModule;
import com.tornelix.fragment.store.PackActivity;
import com.tornelix.fragment.store.PackActivity_MembersInjector;

import dagger.internal.InstanceFactory;
import dagger.internal.MembersInjectors;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.ProductTypes;

/**
 * The application: builds the dependency graph once at start and hands out the analytics
 * tracker.
 */
public class FragmentApp extends Application {

  private static FragmentApp instance;

  private FragmentComponent component;
  private Tracker tracker;
  private Checkout checkout;

  public static FragmentApp getInstance() {
    return instance;
  }

  @Override public void onCreate() {
    super.onCreate();
    instance = this;
    component = DaggerFragmentComponent.builder()
        .appModule(new AppModule(this))
        .build();
  }

  public FragmentComponent component() {
    return component;
  }

  public synchronized Tracker getTracker() {
    if (tracker == null) {
      tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
    }
    return tracker;
  }

  /**
   * Fills the injected fields of a screen the component does not list (PackActivity): the
   * component's pack manager and the application's billing checkout.
   */
  public void inject(Object target) {
    if (target instanceof PackActivity) {
      PackActivity_MembersInjector.create(MembersInjectors.<ActionBarActivity>noOp(),
          InstanceFactory.create(component.packManager()), InstanceFactory.create(getCheckout()))
          .injectMembers((PackActivity) target);
    }
  }

  /**
   * The checkout of Google Play's billing service for the whole app, for in-app products; the
   * store key stays enciphered, so no purchase can be verified.
   */
  private synchronized Checkout getCheckout() {
    if (checkout == null) {
      Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
        @Override public String getPublicKey() {
          return InAppConfig.STORE_KEYS_MAP.get("com.google.play");
        }
      });
      checkout = Checkout.forApplication(billing, Products.create().add(ProductTypes.IN_APP));
    }
    return checkout;
  }
}
