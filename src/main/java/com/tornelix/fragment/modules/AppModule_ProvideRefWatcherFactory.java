/*
 * Hands out AppModule's LeakCanary RefWatcher through Dagger's Factory interface; each get calls
 * provideRefWatcher again, with no caching here.
 */
package com.tornelix.fragment.modules;

import com.squareup.leakcanary.RefWatcher;

import dagger.internal.Factory;

public final class AppModule_ProvideRefWatcherFactory implements Factory<RefWatcher> {
  private final AppModule module;

  public AppModule_ProvideRefWatcherFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public RefWatcher get() {  
    RefWatcher result = module.provideRefWatcher();
    // The provider method is not marked @Nullable, so a null watcher fails here instead of being
    // injected.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<RefWatcher> create(AppModule module) {  
    return new AppModule_ProvideRefWatcherFactory(module);
  }
}
