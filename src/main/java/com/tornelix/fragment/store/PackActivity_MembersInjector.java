/*
 * Injects PackActivity's fields from the providers given at construction. injectMembers runs the
 * ActionBarActivity injector first, then sets packManager and applicationCheckout, each from its
 * provider's get(). The static create method builds the same injector as the constructor.
 */
package com.tornelix.fragment.store;

import android.support.v7.app.ActionBarActivity;

import com.tornelix.fragment.packs.PackManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.solovyev.android.checkout.Checkout;

/**
 * Fills the injected fields of PackActivity: the base-class members first, then packManager and
 * applicationCheckout.
 */
public final class PackActivity_MembersInjector implements MembersInjector<PackActivity> {
  private final MembersInjector<ActionBarActivity> supertypeInjector;
  private final Provider<PackManager> packManagerProvider;
  private final Provider<Checkout> applicationCheckoutProvider;

  public PackActivity_MembersInjector(
      MembersInjector<ActionBarActivity> supertypeInjector,
      Provider<PackManager> packManagerProvider,
      Provider<Checkout> applicationCheckoutProvider) {
    // These asserts only check for null when assertions are enabled; otherwise a null provider is
    // stored and fails later, inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert packManagerProvider != null;
    this.packManagerProvider = packManagerProvider;
    assert applicationCheckoutProvider != null;
    this.applicationCheckoutProvider = applicationCheckoutProvider;
  }

  @Override
  public void injectMembers(PackActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are injected before this class's own, so the subclass's two fields are
    // set last.
    supertypeInjector.injectMembers(instance);
    // get() is called on each injection, so whether activities share one PackManager depends on
    // how the provider is scoped.
    instance.packManager = packManagerProvider.get();
    instance.applicationCheckout = applicationCheckoutProvider.get();
  }

  public static MembersInjector<PackActivity> create(
      MembersInjector<ActionBarActivity> supertypeInjector,
      Provider<PackManager> packManagerProvider,
      Provider<Checkout> applicationCheckoutProvider) {
    return new PackActivity_MembersInjector(
        supertypeInjector, packManagerProvider, applicationCheckoutProvider);
  }
}
