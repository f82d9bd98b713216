/*
 * Supplies new PackActivity instances to the Dagger object graph and fills the PackManager and
 * Checkout fields of existing ones. attach must run first, because it resolves the two dependency
 * bindings that get and injectMembers later read. Until then those binding fields are null.
 */
package com.tornelix.fragment.store;

import com.tornelix.fragment.packs.PackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import org.solovyev.android.checkout.Checkout;

public final class PackActivity$$InjectAdapter extends Binding<PackActivity>
        implements Provider<PackActivity>, MembersInjector<PackActivity> {
  private Binding<PackManager> packManager;
  private Binding<Checkout> applicationCheckout;

  public PackActivity$$InjectAdapter() {
    // The two keys register this binding both for providing PackActivity and for injecting its
    // members, and false leaves it unscoped rather than a singleton.
    super("com.tornelix.fragment.store.PackActivity", "members/com.tornelix.fragment.store.PackActivity", false, PackActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    packManager = (Binding<PackManager>) linker.requestBinding("com.tornelix.fragment.packs.PackManager", PackActivity.class, getClass().getClassLoader());
    applicationCheckout = (Binding<Checkout>) linker.requestBinding("org.solovyev.android.checkout.Checkout", PackActivity.class, getClass().getClassLoader());
  }

  /**
   * Both dependencies go into the member-injection set and none into the provision set, because
   * building a PackActivity takes no arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(packManager);
    injectMembersBindings.add(applicationCheckout);
  }

  @Override public PackActivity get() {
    PackActivity result = new PackActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PackActivity object) {
    object.packManager = packManager.get();
    object.applicationCheckout = applicationCheckout.get();
  }
}
