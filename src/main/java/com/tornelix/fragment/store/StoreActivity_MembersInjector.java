/*
 * Sets the injected fields of a StoreActivity. injectMembers first runs the injector for the
 * NucleusActionBarActivity supertype, then writes storeApi and packManager with a get() from each
 * provider. A null instance throws NullPointerException before any field is touched. The
 * constructor's null asserts fire only when assertions are enabled, and create is a static
 * shortcut to the constructor.
 */
package com.tornelix.fragment.store;

import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.store.service.StoreApi;

import dagger.MembersInjector;

import javax.inject.Provider;

import nucleus.view.NucleusActionBarActivity;

public final class StoreActivity_MembersInjector
    implements MembersInjector<StoreActivity> {
  private final MembersInjector<NucleusActionBarActivity<StorePresenter>> supertypeInjector;
  private final Provider<StoreApi> storeApiProvider;
  private final Provider<PackManager> packManagerProvider;

  public StoreActivity_MembersInjector(
      MembersInjector<NucleusActionBarActivity<StorePresenter>> supertypeInjector,
      Provider<StoreApi> storeApiProvider,
      Provider<PackManager> packManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert storeApiProvider != null;
    this.storeApiProvider = storeApiProvider;
    assert packManagerProvider != null;
    this.packManagerProvider = packManagerProvider;
  }

  @Override
  public void injectMembers(StoreActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each call asks the providers again, so whether a second injection reuses the same StoreApi
    // and PackManager depends on their bindings.
    instance.storeApi = storeApiProvider.get();
    instance.packManager = packManagerProvider.get();
  }

  public static MembersInjector<StoreActivity> create(
      MembersInjector<NucleusActionBarActivity<StorePresenter>> supertypeInjector,
      Provider<StoreApi> storeApiProvider,
      Provider<PackManager> packManagerProvider) {
    return new StoreActivity_MembersInjector(
        supertypeInjector, storeApiProvider, packManagerProvider);
  }
}
