/*
 * Keeps the list of installed content packs, mirrors it to a JSON index file under a root
 * directory, and unpacks each pack's zip bundle into its own subdirectory. The constructor first
 * runs a one-step storage upgrade keyed by a value in default shared preferences, then loads the
 * index and installs any bundled local packs missing from it. Local bundles are extracted
 * synchronously on the caller's thread. Http bundles and metapack subpackages are fetched on
 * OkHttp's callback threads and reported through OnPackInstalledListener, with wrappers that
 * rewrite the index or wait for a count of completions. Callers then pick a current pack by
 * position or identifier and resolve its cover, icon and model files.
 */
package com.tornelix.fragment.packs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.fragment.util.IoUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PackManager {

  static final String PACK_VERSION_KEY = "pack_versions";
  /**
   * Stored value meaning no pack version has been recorded; upgrade maps it to
   * PACK_VERSION_SOURCE_STORE after wiping the root directory.
   */
  static final int PACK_VERSION_DEFAULT = -1;
  static final int PACK_VERSION_SOURCE_STORE = 1;

  private static final String TAG = PackManager.class.getSimpleName();

  static final String PACKS_SUBDIRECTORY = "packs";
  static final String PACKS_FILE_NAME = "installed_packs.json";
  static final String COVER_IMAGE_FILE_NAME = "cover.jpg";
  static final String ICON_FILE_NAME = "icons.png";
  /**
   * Formatted with a model name: a model named cube gives cube_active.png, and the inactive format
   * gives cube.png.
   */
  static final String ACTIVE_ICON_FILE_FORMAT = "%s_active.png";
  static final String INACTIVE_ICON_FILE_FORMAT = "%s.png";

  private static final Gson GSON = GsonHelper.GSON;

  /**
   * Reports the outcome of an install; for remote installs the calls may arrive on OkHttp's
   * callback thread rather than the caller's.
   */
  public interface OnPackInstalledListener {

    void onPackInstalled(Pack pack);

    void onFailure(Exception e);

  }

  public PackManager(Context context, File root, OkHttpClient httpClient,
                     List<Pack> localPacks) {
    this.context = context;
    this.root = root;
    this.httpClient = httpClient;

    packs = new CopyOnWriteArrayList<>();

    SharedPreferences sharedPrefs =
        PreferenceManager.getDefaultSharedPreferences(context);
    // The upgrade must run before init, because a wipe deletes the index file and pack directories
    // that init reads. Storing the result means the wipe happens only while no version is
    // recorded.
    final int previousVersion = sharedPrefs.getInt(PACK_VERSION_KEY, PACK_VERSION_DEFAULT);
    final int currentVersion = upgrade(previousVersion);
    sharedPrefs.edit().putInt(PACK_VERSION_KEY, currentVersion).apply();

    init(localPacks);
  }

  //Handle version update over time.
  private int upgrade(int fromVers) {
    switch (fromVers) {
      //No recorded pack version: wipe the root directory
      case PACK_VERSION_DEFAULT:
        Log.d(TAG, "Upgrading from version " + fromVers);
        File cacheRoot = getRootDirectory();
        if (cacheRoot.exists()) purgeDirectory(cacheRoot);
        // Later launches read 1, take the default branch and keep their files.
        return PACK_VERSION_SOURCE_STORE;
      default:
        return fromVers;
    }
  }

  /**
   * Deletes everything below dir depth-first, children before their directory, but leaves dir
   * itself in place.
   */
  private void purgeDirectory(File dir) {
    for (File file: dir.listFiles()) {
      if (file.isDirectory()) purgeDirectory(file);
      file.delete();
    }
  }

  private void init(List<Pack> localPacks) {
    // Start by adding all installed packs so we can know if the
    // local packs already exist.
    packs.addAll(getInstalledPacks());
    // Matching is by identifier, so a local pack whose identifier is already in the index is not
    // extracted again. An extraction failure aborts the constructor with an unchecked exception.
    for (Pack pack : localPacks) {
      if (!isInstalled(pack.identifier())) {
        try {
          installPack(pack);
        } catch (IOException e) {
          Log.e(TAG, "Failed to install local pack.", e);
          throw new RuntimeException(e);
        }
      }
    }
  }

  File getRootDirectory() {
    return root;
  }

  File getPacksFile() {
    return new File(getRootDirectory(), PACKS_FILE_NAME);
  }

  File getPacksSubdirectory() {
    return new File(getRootDirectory(), PACKS_SUBDIRECTORY);
  }

  File getPackDirectory(Pack pack) {
    return getPackDirectory(pack.identifier());
  }

  /**
   * Resolves packs/<sku> under the root and rejects any identifier whose canonical path leaves
   * that subdirectory; for example ../other resolves to root/other, which lacks the root/packs/
   * prefix, so it throws.
   */
  File getPackDirectory(String sku) {
    File base = getPacksSubdirectory();
    File dir = new File(base, sku);
    if (!isWithin(base, dir))
      throw new IllegalArgumentException("Invalid pack identifier: " + sku);
    return dir;
  }

  private static boolean isWithin(File base, File file) {
    try {
      String basePath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // Appending the separator requires a strict child: the base itself fails, and so does a
      // sibling such as packsX whose path merely begins with the same letters.
      return filePath.startsWith(basePath + File.separator);
    } catch (IOException e) {
      // A path that can't be canonicalised counts as outside, so getPackDirectory throws for it.
      return false;
    }
  }

  /**
   * Returns an empty list if the index file is absent or empty (Gson returns null for an empty
   * file).
   */
  private List<Pack> getInstalledPacks() {
    List<Pack> packs = new ArrayList<>();

    File packsFile = getPacksFile();
    if (!packsFile.exists()) return packs;

    FileReader reader = null;
    try {
      reader = new FileReader(packsFile);
      Type listType = new TypeToken<List<Pack>>() {}.getType();
      // Only FileNotFoundException is caught, so Gson's unchecked parse exception for a malformed
      // index propagates out of the constructor.
      packs = GSON.fromJson(reader, listType);
      if (packs == null) packs = new ArrayList<>();
    } catch (FileNotFoundException e) {
      // Treat a missing file as no installed packs.
    } finally {
      IoUtils.close(reader);
    }
    return packs;
  }

  /**
   * Compares identifiers, while installPack's duplicate check goes through packs.contains and Pack
   * equality.
   */
  public boolean isInstalled(String identifier) {
    for (Pack pack : packs) {
      if (pack.identifier().equals(identifier)) return true;
    }
    return false;
  }

  /**
   * Installs a pack by extracting its local bundle.
   * installRemotePack is what handles the downloading
   * @throws IOException
   */
  public void installPack(Pack pack) throws IOException {
    // On a repeat call for an equal pack nothing is extracted or written.
    if (packs.contains(pack)) return;
    extractPack(pack);
    // The pack is added only after extraction succeeds, so an IOException leaves the list and
    // index unchanged; the index is then rewritten with the whole list.
    packs.add(pack);
    writePacks();
  }

  public File getCoverImageFile(Pack pack) {
    return new File(getPackDirectory(pack), COVER_IMAGE_FILE_NAME);
  }

  public String getActiveIcon(Pack pack, Model model) {
    return new File(getPackDirectory(pack), String.format(ACTIVE_ICON_FILE_FORMAT, model.name())).getAbsolutePath();
  }

  public String getInactiveIcon(Pack pack, Model model) {
    return new File(getPackDirectory(pack), String.format(INACTIVE_ICON_FILE_FORMAT, model.name())).getAbsolutePath();
  }

  /**
   * Dispatches on the pack: already present, metapack, http(s) bundle, or file bundle. A
   * non-metapack whose bundle URL is null or has neither prefix reaches no branch, and the
   * listener is not called.
   */
  public void installPack(Pack pack, OnPackInstalledListener listener) {
    if (packs.contains(pack)) {
      listener.onPackInstalled(pack);
    } else if (pack.isMetapack()) {
      installRemoteMetapack(pack, listener);
    } else if (pack.bundleUrl() != null && pack.bundleUrl().startsWith("http")) {
      // installRemotePack adds the pack to the list but does not write the index, so this wrapper
      // writes it before forwarding success.
      PackListenerWrapper packWriter = new PackListenerWrapper(listener) {
        @Override
        public void onPackInstalled(Pack pack) {
          writePacks();
          super.onPackInstalled(pack);
        }
      };
      installRemotePack(pack, packWriter);
    } else if (pack.bundleUrl() != null && pack.bundleUrl().startsWith("file")) {
      try {
        installPack(pack);
        listener.onPackInstalled(pack);
      } catch (IOException e) {
        listener.onFailure(e);
      }
    }
  }

  /**
   * Each subpackage's bundle URL returns a JSON Pack description rather than a zip; that Pack is
   * then installed through installRemotePack with a counting wrapper.
   */
  private void installRemoteMetapack(Pack pack, OnPackInstalledListener listener) {
    PackListenerWrapper packWriter = new PackListenerWrapper(listener) {
      @Override
      public void onPackInstalled(Pack pack) {
        writePacks();
        super.onPackInstalled(pack);
      }
    };

    // The target is the subpackage count, and success is forwarded once that many completions
    // arrive. With three subpackages, two already installed bring the count to 2, and the third
    // download's success brings it to 3, which writes the index and notifies the listener. Each
    // failing subpackage forwards its failure at once.
    final CountingPackListenerWrapper wrapper =
        new CountingPackListenerWrapper(pack.subpackages().size(), packWriter);

    Log.d(TAG, String.format("Beginning download and install of %d packs",
        pack.subpackages().size()));

    for (Pack p : pack.subpackages()) {
      if (packs.contains(p)) {
        // An already installed subpackage counts as done immediately, on the caller's thread.
        wrapper.onPackInstalled(pack);
      } else {
        Request request = new Request.Builder().url(p.bundleUrl()).build();

        httpClient.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Request request, IOException e) {
            wrapper.onFailure(e);
          }

          @Override
          public void onResponse(Response response) throws IOException {
            try {
              InputStreamReader reader =
                  new InputStreamReader(response.body().byteStream());
              // The downloaded Pack, not the subpackage entry p, supplies the bundle URL and
              // identifier that installRemotePack uses.
              Pack pack = GSON.fromJson(reader, Pack.class);
              installRemotePack(pack, wrapper);
            } catch (Exception e) {
              // A decode or install error is reported to the wrapper. The body was consumed by
              // byteStream(), so the response itself is logged.
              Crashlytics.log(Log.ERROR, TAG, "Failed to decode pack from response: " + response);
              Crashlytics.logException(e);
              wrapper.onFailure(e);
            }
          }
        });
      }
    }
  }

  /**
   * Unzips into the directory named by pack.identifier(), but records the Pack read from that
   * directory's packInfo.json. The recorded identifier may therefore differ from the directory.
   * Callbacks run on OkHttp's thread; packs is a copy-on-write list, so they can modify it.
   */
  public void installRemotePack(final Pack pack,
                                final OnPackInstalledListener listener) {
    // A pack already present is reported synchronously and no request is made.
    if (packs.contains(pack)) {
      listener.onPackInstalled(pack);
      return;
    }

    String url = pack.bundleUrl();
    if (url == null || !url.startsWith("http"))
      throw new IllegalArgumentException("Remote packs must use http(s) urls.");

    // Resolving the directory before enqueueing makes an invalid identifier throw on the caller's
    // thread rather than inside the callback.
    final File dir = getPackDirectory(pack.identifier());
    Request request = new Request.Builder().url(url).build();
    httpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Request request, IOException e) {
        listener.onFailure(e);
      }

      @Override
      public void onResponse(Response response) throws IOException {
        try {
          IoUtils.unzip(response.body().byteStream(), dir, true);
        } catch (IOException e) {
          Log.e(TAG, "Failed to unzip file: " + e);
          listener.onFailure(e);
          return;
        }

        final File packInfo = new File(dir, "packInfo.json");
        // A bundle without packInfo.json is reported with a listing of the unzipped directory; the
        // extracted files stay on disk and nothing is added to the list.
        if (!packInfo.exists()) {
          listener.onFailure(new FileNotFoundException("This pack doesn't contain a packInfo.json file.\n\nContents:\n" + Arrays
              .toString(dir.list())));
        } else {
          FileReader reader = new FileReader(packInfo);
          try {
            // Malformed JSON is reported to the listener like a read error.
            final Pack newPack = GSON.fromJson(reader, Pack.class);
            // The pack is added before the listener runs, so a wrapper that writes the index sees
            // it.
            packs.add(newPack);
            listener.onPackInstalled(newPack);
          } catch (JsonParseException e) {
            listener.onFailure(new Exception("Failed to read pack info file for pack: " + pack
                .identifier(), e));
          } finally {
            IoUtils.close(reader);
          }
        }
      }
    });
  }

  private void extractPack(Pack pack) throws IOException {
    File dir = getPackDirectory(pack);
    if (dir.exists()) return; // Already extracted.

    InputStream in = null;
    try {
      String uri = pack.bundleUrl();
      // A pack without a bundle URL extracts nothing, yet installPack still records it.
      if (uri == null) return;

      if (uri.startsWith("asset://")) {
        in = context.getAssets().open(uri.substring("asset://".length()));
      } else if (uri.startsWith("file://")) {
        in = new FileInputStream(new File(uri.substring("file://".length())));
      }
      IoUtils.unzip(in, dir, true);
    } finally {
      IoUtils.close(in);
    }
  }

  public void uninstallPack(Pack pack) {
    // The selection moves back with its pack when one before it goes, and when the last one goes.
    int index = packs.indexOf(pack);
    // Example with A, B, C: with C selected at 2, removing A moves the selection to 1, still C,
    // and removing C moves it to 1, now B. With B selected at 1, removing B keeps 1, which is now
    // C. The index is taken before removal for this reason.
    if (packs.remove(pack) && selectedPackIndex > 0
        && (index < selectedPackIndex || selectedPackIndex == packs.size()))
      selectedPackIndex--;
    writePacks();
    // Deletion failures are only logged; by then the pack is already gone from the list and the
    // index.
    recursiveDeletePackDirectory(getPackDirectory(pack));
  }

  /**
   * Depth-first, because File.delete fails on a directory that still has children.
   */
  private void recursiveDeletePackDirectory(File f) {
    if (f.isDirectory()) {
      for (File c : f.listFiles())
        recursiveDeletePackDirectory(c);
    }
    if (!f.delete())
      Log.e(TAG, "Failed to delete file: " + f);
  }

  /**
   * Serialises the entire in-memory list over the index file; I/O errors while creating or writing
   * are logged, not thrown, so callers get no failure signal.
   */
  private void writePacks() {
    FileWriter writer = null;
    try {
      File file = getPacksFile();
      if (!file.exists()) {
        // Parent directories are created on first write, since the root may not exist yet.
        if (!file.getParentFile().exists()) {
          if (!file.getParentFile().mkdirs())
            throw new FileNotFoundException("Failed to create file directories: " + file.getParentFile());
        }

        if (!file.createNewFile())
          throw new FileNotFoundException("Failed to create pack file: " + file);
      }

      writer = new FileWriter(getPacksFile());
      GSON.toJson(packs, writer);
    } catch (IOException e) {
      Log.e(TAG, "Failed to write packs to file.", e);
    } finally {
      IoUtils.close(writer);
    }
  }

  /**
   * Returns the live copy-on-write list, so callers see later additions and removals.
   */
  public List<Pack> getPacks() {
    return packs;
  }

  public Pack getPack(int position) {
    return packs.get(position);
  }

  /**
   * Throws if packs is empty.
   */
  public Pack getCurrentPack() {
    return packs.get(selectedPackIndex);
  }

  public void setCurrentPack(Pack pack) {
    setCurrentPack(pack.identifier());
  }

  /**
   * The first identifier match wins; an unknown identifier leaves the selection unchanged.
   */
  public void setCurrentPack(String sku) {
    for (int i = 0; i < packs.size(); i++) {
      Pack p = packs.get(i);
      if (p.identifier().equals(sku)) {
        selectedPackIndex = i;
        break;
      }
    }
  }

  public void setCurrentPack(int position) {
    // Only positions at or past the end of the list are rejected here.
    if (position >= packs.size())
      throw new IndexOutOfBoundsException();

    selectedPackIndex = position;
  }

  public int size() {
    return packs.size();
  }

  /**
   * Uses the current pack, so it throws when no packs are installed.
   */
  public File getIconFile() {
    return getIconFile(getCurrentPack());
  }

  public File getIconFile(Pack pack) {
    return new File(getPackDirectory(pack), ICON_FILE_NAME);
  }

  public Model getModel(String name) {
    return getModel(getCurrentPack(), name);
  }

  /**
   * Returns null when the model file is missing. Parse errors from Tornelix3dReader propagate.
   */
  public Model getModel(Pack pack, String name) {
    // Models sit in the pack directory as <name>.tornelix3d; the reader chooses a deserializer
    // from the file's fileFormat value.
    File file = new File(getPackDirectory(pack), name + ".tornelix3d");
    Model model = null;
    FileReader reader = null;
    try {
      reader = new FileReader(file);
      model = Tornelix3dReader.decodeModel(reader);
    } catch (FileNotFoundException e) {
      Log.e(TAG, "Failed to read model: " + name, e);
    } finally {
      IoUtils.close(reader);
    }
    return model;
  }

  public int getCurrentPackIndex() {
    return selectedPackIndex;
  }

  /**
   * Forwards both callbacks unchanged; anonymous subclasses override onPackInstalled to write the
   * index before forwarding.
   */
  static class PackListenerWrapper implements OnPackInstalledListener {

    private final OnPackInstalledListener delegate;

    PackListenerWrapper(OnPackInstalledListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onPackInstalled(Pack pack) {
      delegate.onPackInstalled(pack);
    }

    @Override
    public void onFailure(Exception e) {
      delegate.onFailure(e);
    }
  }

  /**
   * Counts successes across threads with an AtomicInteger and forwards success from the call that
   * reaches target and from any later one; every failure is forwarded.
   */
  class CountingPackListenerWrapper implements OnPackInstalledListener {

    private final OnPackInstalledListener delegate;
    private final int target;
    private final AtomicInteger count = new AtomicInteger();

    CountingPackListenerWrapper(int target, OnPackInstalledListener delegate) {
      this.target = target;
      this.delegate = delegate;
    }

    @Override
    public void onPackInstalled(Pack pack) {
      if (count.incrementAndGet() >= target)
        delegate.onPackInstalled(pack);
    }

    @Override
    public void onFailure(Exception e) {
      delegate.onFailure(e);
    }
  }

  private Context context;
  private File root;
  private OkHttpClient httpClient;
  private List<Pack> packs;
  /**
   * Position in packs of the current pack, adjusted by uninstallPack when an earlier pack or the
   * last pack is removed.
   */
  private int selectedPackIndex = 0;

}
