/*
 * Hands out StoreModule's StoreApi through Dagger's Factory interface; each get calls
 * provideStoreApi again, with no caching here.
 */
package com.tornelix.fragment.modules;

import com.tornelix.fragment.store.service.StoreApi;

import dagger.internal.Factory;

public final class StoreModule_ProvideStoreApiFactory implements Factory<StoreApi> {
  private final StoreModule module;

  public StoreModule_ProvideStoreApiFactory(StoreModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public StoreApi get() {  
    StoreApi result = module.provideStoreApi();
    // The provider method is not marked @Nullable, so a null API fails here with a
    // NullPointerException instead of being injected.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<StoreApi> create(StoreModule module) {  
    return new StoreModule_ProvideStoreApiFactory(module);
  }
}
