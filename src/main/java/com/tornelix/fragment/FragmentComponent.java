/*
 * Defines the dependency-injection entry points: three inject methods that fill fields on
 * particular activity and view types, and three accessors for shared objects. The modules and the
 * Singleton scope listed here determine how instances are created and shared.
 */
package com.tornelix.fragment;

import com.tornelix.fragment.activities.EditActivity;
import com.tornelix.fragment.iab.IabModule;
import com.tornelix.fragment.iab.InAppHelper;
import com.tornelix.fragment.modules.AppModule;
import com.tornelix.fragment.modules.StoreModule;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.store.StoreActivity;
import com.tornelix.fragment.view.ScrollingToolView;
import com.squareup.leakcanary.RefWatcher;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Bindings marked with the Singleton scope live as long as the component instance, not as
 * process-wide singletons.
 */
@Singleton
@Component(modules = {AppModule.class, StoreModule.class, IabModule.class})
public interface FragmentComponent {

  // The overloads are chosen by static type, so a caller must pass the exact class listed to have
  // its fields filled.
  void inject(StoreActivity activity);

  void inject(ScrollingToolView view);

  void inject(EditActivity activity);

  InAppHelper.Factory inAppHelperFactory();

  RefWatcher refWatcher();

  PackManager packManager();
}
