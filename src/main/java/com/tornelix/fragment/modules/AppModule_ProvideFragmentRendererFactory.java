/*
 * Hands out AppModule's FragmentRenderer through Dagger's Factory interface; each get calls
 * provideFragmentRenderer again, with no caching here.
 */
package com.tornelix.fragment.modules;

import com.tornelix.fragment.renderer.FragmentRenderer;

import dagger.internal.Factory;

public final class AppModule_ProvideFragmentRendererFactory implements Factory<FragmentRenderer> {
  private final AppModule module;

  public AppModule_ProvideFragmentRendererFactory(AppModule module) {  
    // The assert runs only when assertions are enabled; otherwise a null module shows up at the
    // first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public FragmentRenderer get() {  
    FragmentRenderer result = module.provideFragmentRenderer();
    // The provider method is not marked @Nullable, so null is rejected here instead of being
    // injected.
    if (result == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return result;
  }

  public static Factory<FragmentRenderer> create(AppModule module) {  
    return new AppModule_ProvideFragmentRendererFactory(module);
  }
}
