/*
 * Builds the app's dependency graph and injects it into the store activity, the scrolling tool
 * view and the edit activity. The Builder gathers the modules and requires AppModule, while the
 * store and in-app-billing modules fall back to default instances. initialize() then wires the
 * module factories into providers. Providers wrapped in ScopedProvider keep one instance for the
 * life of this component, and the others call their module again on every get(). The store, edit
 * and tool-view consumers all share the same PackManager provider.
 */
package com.tornelix.fragment;

import com.tornelix.fragment.activities.EditActivity;
import com.tornelix.fragment.activities.EditActivity_MembersInjector;
import com.tornelix.fragment.iab.IabModule;
import com.tornelix.fragment.iab.IabModule_ProvideInAppHelperFactoryFactory;
import com.tornelix.fragment.iab.InAppHelper;
import com.tornelix.fragment.modules.AppModule;
import com.tornelix.fragment.modules.AppModule_ProvideAssetManagerFactory;
import com.tornelix.fragment.modules.AppModule_ProvideFragmentRendererFactory;
import com.tornelix.fragment.modules.AppModule_ProvideOkHttpClientFactory;
import com.tornelix.fragment.modules.AppModule_ProvidePackDirectoryFactory;
import com.tornelix.fragment.modules.AppModule_ProvideRefWatcherFactory;
import com.tornelix.fragment.modules.StoreModule;
import com.tornelix.fragment.modules.StoreModule_ProvideStoreApiFactory;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.renderer.FragmentRenderer;
import com.tornelix.fragment.store.StoreActivity;
import com.tornelix.fragment.store.StoreActivity_MembersInjector;
import com.tornelix.fragment.store.service.StoreApi;
import com.tornelix.fragment.view.ScrollingToolView;
import com.tornelix.fragment.view.ScrollingToolView_MembersInjector;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.okhttp.OkHttpClient;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import java.io.File;

import javax.inject.Provider;

public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Each field is assigned exactly once, in initialize(), and is read only after that.
   */
  private Provider<StoreApi> provideStoreApiProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<File> providePackDirectoryProvider;
  private Provider<PackManager> provideAssetManagerProvider;
  private MembersInjector<StoreActivity> storeActivityMembersInjector;
  private MembersInjector<ScrollingToolView> scrollingToolViewMembersInjector;
  private Provider<FragmentRenderer> provideFragmentRendererProvider;
  private MembersInjector<EditActivity> editActivityMembersInjector;
  private Provider<InAppHelper.Factory> provideInAppHelperFactoryProvider;
  private Provider<RefWatcher> provideRefWatcherProvider;

  /**
   * The constructor is private, so the component can only be built through Builder.build(), which
   * has already checked or filled in every module.
   */
  private DaggerFragmentComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order matters here. The OkHttpClient and pack-directory providers must exist before the
   * PackManager provider that consumes them, and PackManager must exist before the injectors that
   * receive it.
   */
  private void initialize(final Builder builder) {

    this.provideStoreApiProvider = ScopedProvider.create(StoreModule_ProvideStoreApiFactory.create(builder.storeModule));
    // These two providers are not scoped, and only the PackManager factory uses them. Because
    // PackManager is scoped, they are called at most once through it.
    this.provideOkHttpClientProvider = AppModule_ProvideOkHttpClientFactory.create(builder.appModule);
    this.providePackDirectoryProvider = AppModule_ProvidePackDirectoryFactory.create(builder.appModule);
    // Scoping PackManager means StoreActivity, ScrollingToolView and EditActivity all receive the
    // very same instance.
    this.provideAssetManagerProvider = ScopedProvider.create(AppModule_ProvideAssetManagerFactory.create(
        builder.appModule,
        provideOkHttpClientProvider, providePackDirectoryProvider));
    // The no-op supertype injectors mean nothing is injected into the base classes of these
    // targets.
    this.storeActivityMembersInjector = StoreActivity_MembersInjector.create(
        MembersInjectors.noOp(), provideStoreApiProvider, provideAssetManagerProvider);
    this.scrollingToolViewMembersInjector = ScrollingToolView_MembersInjector.create(
        MembersInjectors.noOp(), provideAssetManagerProvider);
    // The renderer is not scoped, so each EditActivity injection asks AppModule again for a
    // renderer.
    this.provideFragmentRendererProvider = AppModule_ProvideFragmentRendererFactory.create(builder.appModule);
    this.editActivityMembersInjector = EditActivity_MembersInjector.create(
        MembersInjectors.noOp(), provideAssetManagerProvider, provideFragmentRendererProvider);
    this.provideInAppHelperFactoryProvider = IabModule_ProvideInAppHelperFactoryFactory.create(builder.iabModule);
    // The RefWatcher is scoped, so repeated calls to refWatcher() return the same object.
    this.provideRefWatcherProvider = ScopedProvider.create(AppModule_ProvideRefWatcherFactory.create(builder.appModule));
  }

  @Override
  public void inject(StoreActivity activity) {
    storeActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ScrollingToolView view) {
    scrollingToolViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(EditActivity activity) {
    editActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public InAppHelper.Factory inAppHelperFactory() {
    // This provider is not scoped, so every call goes back to IabModule's provision method.
    return provideInAppHelperFactoryProvider.get();
  }

  @Override
  public RefWatcher refWatcher() {
    return provideRefWatcherProvider.get();
  }

  @Override
  public PackManager packManager() {
    return provideAssetManagerProvider.get();
  }

  public static final class Builder {
    private StoreModule storeModule;
    private AppModule appModule;
    private IabModule iabModule;

    private Builder() {
    }

    /**
     * A missing appModule fails fast with IllegalStateException. The other two modules are
     * default-constructed only if no setter supplied one.
     */
    public FragmentComponent build() {
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      if (storeModule == null) {
        this.storeModule = new StoreModule();
      }
      if (iabModule == null) {
        this.iabModule = new IabModule();
      }
      return new DaggerFragmentComponent(this);
    }

    /**
     * Null arguments are rejected immediately. Calling a setter again replaces the module set
     * earlier.
     */
    public Builder appModule(AppModule appModule) {
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }

    public Builder storeModule(StoreModule storeModule) {
      if (storeModule == null) {
        throw new NullPointerException("storeModule");
      }
      this.storeModule = storeModule;
      return this;
    }

    public Builder iabModule(IabModule iabModule) {
      if (iabModule == null) {
        throw new NullPointerException("iabModule");
      }
      this.iabModule = iabModule;
      return this;
    }
  }
}
