/*
 * Hands out AppModule's pack directory through Dagger's Factory interface; each get calls
 * providePackDirectory again, with no caching here.
 */
package com.tornelix.fragment.modules;

import java.io.File;

import dagger.internal.Factory;

public final class AppModule_ProvidePackDirectoryFactory implements Factory<File> {
  private final AppModule module;

  public AppModule_ProvidePackDirectoryFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public File get() {  
    File result = module.providePackDirectory();
    // A null directory fails here with a NullPointerException, since the provider method is not
    // marked @Nullable.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<File> create(AppModule module) {  
    return new AppModule_ProvidePackDirectoryFactory(module);
  }
}
