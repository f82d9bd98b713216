/*
 * Hands out AppModule's OkHttpClient through Dagger's Factory interface; each get calls
 * provideOkHttpClient again, with no caching here.
 */
package com.tornelix.fragment.modules;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvideOkHttpClientFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {  
    OkHttpClient result = module.provideOkHttpClient();
    // The provider method is not marked @Nullable, so a null client fails here with a
    // NullPointerException instead of being injected.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<OkHttpClient> create(AppModule module) {  
    return new AppModule_ProvideOkHttpClientFactory(module);
  }
}
