/*
 * Fills EditActivity's injected fields: the PackManager and the FragmentRenderer, each taken from
 * its provider at injection time.
 */
package com.tornelix.fragment.activities;

import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.renderer.FragmentRenderer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditActivity_MembersInjector implements MembersInjector<EditActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<PackManager> packManagerProvider;
  private final Provider<FragmentRenderer> rendererProvider;

  /**
   * The null checks here are assert statements, so they only run when assertions are enabled.
   */
  public EditActivity_MembersInjector(MembersInjector<BaseActivity> supertypeInjector, Provider<PackManager> packManagerProvider, Provider<FragmentRenderer> rendererProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert packManagerProvider != null;
    this.packManagerProvider = packManagerProvider;
    assert rendererProvider != null;
    this.rendererProvider = rendererProvider;
  }

  @Override
  public void injectMembers(EditActivity instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype's members are injected first, then this class's own fields.
    supertypeInjector.injectMembers(instance);
    instance.packManager = packManagerProvider.get();
    instance.renderer = rendererProvider.get();
  }

  /**
   * Static factory used when the component wires its injectors.
   */
  public static MembersInjector<EditActivity> create(MembersInjector<BaseActivity> supertypeInjector, Provider<PackManager> packManagerProvider, Provider<FragmentRenderer> rendererProvider) {  
    return new EditActivity_MembersInjector(supertypeInjector, packManagerProvider, rendererProvider);
  }
}
