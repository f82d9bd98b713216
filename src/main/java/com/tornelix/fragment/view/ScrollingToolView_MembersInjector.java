/*
 * Dagger members injector for ScrollingToolView: it first runs the ScrollView injector on the
 * instance, then sets its packManager field from the provider.
 */
package com.tornelix.fragment.view;

import android.widget.ScrollView;

import com.tornelix.fragment.packs.PackManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScrollingToolView_MembersInjector implements MembersInjector<ScrollingToolView> {
  private final MembersInjector<ScrollView> supertypeInjector;
  private final Provider<PackManager> packManagerProvider;

  public ScrollingToolView_MembersInjector(MembersInjector<ScrollView> supertypeInjector,
      Provider<PackManager> packManagerProvider) {
    // These null checks are assert statements, so they only run when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert packManagerProvider != null;
    this.packManagerProvider = packManagerProvider;
  }

  @Override
  public void injectMembers(ScrollingToolView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The provider is asked on every injection, so whether instances share one PackManager depends
    // on its binding.
    instance.packManager = packManagerProvider.get();
  }

  public static MembersInjector<ScrollingToolView> create(MembersInjector<ScrollView> supertypeInjector,
      Provider<PackManager> packManagerProvider) {
    return new ScrollingToolView_MembersInjector(supertypeInjector, packManagerProvider);
  }
}
