/*
 * Dagger factory for the IabModule binding: each get calls the module's provider method and
 * rejects a null result with NullPointerException.
 */
package com.tornelix.fragment.iab;

import dagger.internal.Factory;

public final class IabModule_ProvideInAppHelperFactoryFactory
    implements Factory<InAppHelper.Factory> {
  private final IabModule module;

  public IabModule_ProvideInAppHelperFactoryFactory(IabModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public InAppHelper.Factory get() {
    // The module is called on every get, so each call yields a new ReleaseInAppHelper.Factory.
    InAppHelper.Factory provided = module.provideInAppHelperFactory();
    if (provided == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<InAppHelper.Factory> create(IabModule module) {
    return new IabModule_ProvideInAppHelperFactoryFactory(module);
  }
}
