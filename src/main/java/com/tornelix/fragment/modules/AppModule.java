/*
 * Dagger module that supplies app-wide objects built from the Application. These are a leak
 * watcher, an HTTP client, the pack directory under internal files, a pack manager seeded with the
 * pack list bundled as a raw resource, and a renderer. The leak watcher and pack manager are
 * singletons, while the HTTP client and renderer are created anew for each injection.
 */
package com.tornelix.fragment.modules;

import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.tornelix.fragment.R;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.renderer.FragmentRenderer;
import com.tornelix.fragment.util.IoUtils;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

@Module
public class AppModule {

  private final Application app;

  public AppModule(Application app) {
    this.app = app;
  }

  @Provides
  @Singleton
  public RefWatcher provideRefWatcher() {
    return LeakCanary.install(app);
  }

  @Provides
  public OkHttpClient provideOkHttpClient() {
    return new OkHttpClient();
  }

  @Provides
  @PackDirectory
  public File providePackDirectory() {
    return new File(app.getFilesDir(), "packs");
  }

  @Provides
  @Singleton
  public PackManager provideAssetManager(OkHttpClient client, @PackDirectory File directory) {
    List<Pack> defaultPacks = getDefaultPacks();
    return new PackManager(app, directory, client, defaultPacks);
  }

  @Provides
  public FragmentRenderer provideFragmentRenderer() {
    return new FragmentRenderer(app);
  }

  /**
   * Parses the bundled JSON array into packs with the shared Gson. If opening or parsing fails,
   * the exception propagates after the finally block closes both streams.
   */
  private List<Pack> getDefaultPacks() {
    List<Pack> packs = new ArrayList<>();
    InputStream in = null;
    InputStreamReader reader = null;
    try {
      in = app.getResources().openRawResource(R.raw.default_packs);
      reader = new InputStreamReader(in);
      Type listType = new TypeToken<List<Pack>>() {}.getType();
      packs = GsonHelper.GSON.fromJson(reader, listType);
    } finally {
      IoUtils.close(in);
      IoUtils.close(reader);
    }
    return packs;
  }

}
