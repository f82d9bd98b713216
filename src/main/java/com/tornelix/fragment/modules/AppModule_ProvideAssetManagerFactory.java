/*
 * Dagger factory for the pack manager binding. It holds the module plus providers for the HTTP
 * client and the pack directory. On each get() it pulls both dependencies and passes them to
 * provideAssetManager.
 */
package com.tornelix.fragment.modules;

import com.tornelix.fragment.packs.PackManager;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;

import java.io.File;

import javax.inject.Provider;

public final class AppModule_ProvideAssetManagerFactory implements Factory<PackManager> {
  private final AppModule module;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<File> directoryProvider;

  public AppModule_ProvideAssetManagerFactory(AppModule module, Provider<OkHttpClient> clientProvider, Provider<File> directoryProvider) {  
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert directoryProvider != null;
    this.directoryProvider = directoryProvider;
  }

  @Override
  public PackManager get() {  
    // Resolves both providers first, then delegates to the module. A null result is rejected
    // because the method is not marked @Nullable.
    PackManager result = module.provideAssetManager(clientProvider.get(), directoryProvider.get());
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  /**
   * Static entry point, used in place of the constructor.
   */
  public static Factory<PackManager> create(AppModule module, Provider<OkHttpClient> clientProvider, Provider<File> directoryProvider) {  
    return new AppModule_ProvideAssetManagerFactory(module, clientProvider, directoryProvider);
  }
}
