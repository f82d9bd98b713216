/*
 * Robolectric tests of PackManager, built through AppModule with its OkHttp client and pack
 * directory, so each start() call within a test sees the files earlier calls wrote. They cover the
 * default "basic" pack that a first start installs, rereading the index file, the model reader's
 * format check, Pack equality, which pack stays selected after an uninstall, and failures from a
 * local HTTP server that serves truncated JSON. install turns the listener callbacks into a
 * future, so a test can wait for an asynchronous install and inspect its outcome.
 */
package com.tornelix.fragment.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.modules.AppModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackManagerTest {

  /**
   * Each call builds a fresh manager over the same pack directory; a second call reads what the
   * first one wrote instead of starting empty.
   */
  private PackManager start() {
    AppModule module = new AppModule((Application) RuntimeEnvironment.getApplication());
    return module.provideAssetManager(module.provideOkHttpClient(), module.providePackDirectory());
  }

  /** A pack bundle holding only a packInfo.json with the given text. */
  private static byte[] bundle(String packInfo) throws IOException {
    // The zip holds one entry, packInfo.json, with the text as UTF-8; the try block closes the
    // stream, which writes the zip's central directory before the bytes are taken.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      zip.putNextEntry(new ZipEntry("packInfo.json"));
      zip.write(packInfo.getBytes("UTF-8"));
    }
    return bytes.toByteArray();
  }

  /** A pack whose bundle is a zip file in the cache folder. */
  private static Pack localPack(String identifier) throws Exception {
    File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), identifier + ".zip");
    try (OutputStream out = new FileOutputStream(zip)) {
      out.write(bundle("{\"identifier\": \"" + identifier + "\"}"));
    }
    return Pack.builder().identifier(identifier).bundleUrl("file://" + zip.getPath()).build();
  }

  /** Installs the pack and returns the failure its listener reports, or null on success. */
  private static Exception install(PackManager packs, Pack pack) throws Exception {
    // Whichever callback fires completes the future; get throws TimeoutException if neither fires
    // within ten seconds, so a silent install fails the test.
    CompletableFuture<Exception> result = new CompletableFuture<>();
    packs.installPack(pack, new PackManager.OnPackInstalledListener() {
      @Override public void onPackInstalled(Pack installed) {
        result.complete(null);
      }

      @Override public void onFailure(Exception e) {
        result.complete(e);
      }
    });
    return result.get(10, TimeUnit.SECONDS);
  }

  @Test public void firstStartInstallsTheDefaultPackWithItsModels() {
    PackManager packs = start();
    assertEquals(1, packs.size());
    Pack pack = packs.getCurrentPack();
    assertEquals("basic", pack.identifier());
    // The default pack lists three models, and each one must load by name with a mesh whose index
    // buffer capacity equals its declared numIndices, plus active and inactive icon files on disk.
    assertEquals(3, pack.models().size());
    for (Model listed : pack.models()) {
      Model model = packs.getModel(listed.name());
      assertEquals(listed.name(), model.name());
      assertTrue(model.meshes().get(0).numIndices() > 0);
      assertEquals(model.meshes().get(0).numIndices(), model.meshes().get(0).indexData().capacity());
      assertTrue(new File(packs.getActiveIcon(pack, listed)).isFile());
      assertTrue(new File(packs.getInactiveIcon(pack, listed)).isFile());
    }
    // A second start reads the index written by the first instead of installing again.
    assertEquals(1, start().size());
  }

  @Test public void readerRejectsAnUnknownFileFormat() {
    try {
      // A fileFormat of 2.0 is refused with an IllegalArgumentException whose message names the
      // version.
      Tornelix3dReader.decodeModel(new StringReader("{\"fileFormat\": 2.0}"));
      fail();
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().contains("2.0"));
    }
  }

  @Test public void packsThatCompareEqualHashAlike() {
    Pack listed = Pack.builder().identifier("crystal").price("$0.99").build();
    // The copy differs only in state; equals ignores that, and the HashSet lookup can only succeed
    // if hashCode ignores it too.
    Pack installed = listed.toBuilder().state(Pack.STATE_INSTALLED).build();
    assertEquals(listed, installed);
    assertTrue(new HashSet<>(Collections.singletonList(listed)).contains(installed));
  }

  @Test public void anEmptyIndexFileReadsAsNoInstalledPacks() throws Exception {
    // Truncates the index file to zero bytes; the next start treats that as no installed packs and
    // installs basic again.
    new FileOutputStream(start().getPacksFile()).close();
    assertEquals("basic", start().getCurrentPack().identifier());
  }

  @Test public void uninstallingKeepsTheSelectionOnItsPackOrTheOneBefore() throws Exception {
    PackManager packs = start();
    Pack a = localPack("a");
    Pack b = localPack("b");
    // This installPack overload takes no listener, and the next lines rely on it having finished
    // when it returns.
    packs.installPack(a);
    packs.installPack(b);
    packs.setCurrentPack(b);
    // Removing a pack that is not selected leaves the selection on b; removing b itself moves it
    // to basic, the pack installed before it.
    packs.uninstallPack(a);
    assertEquals("b", packs.getCurrentPack().identifier());
    packs.uninstallPack(b);
    assertEquals("basic", packs.getCurrentPack().identifier());
  }

  @Test public void remoteInstallsReportABrokenPackInfoOrSubpackage() throws Exception {
    // Port 0 lets the system choose a free port, read back from getAddress for the base URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", exchange -> {
      // Paths ending in .zip get a bundle whose packInfo.json is cut off after the first key; any
      // other path gets that same cut-off text unzipped.
      byte[] body = exchange.getRequestURI().getPath().endsWith(".zip")
          ? bundle("{\"identifier\": ") : "{\"identifier\": ".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      String base = "http://localhost:" + server.getAddress().getPort() + "/";
      PackManager packs = start();
      // Both the broken bundle and the pack whose only subpackage is broken must report a failure,
      // and neither may be added, so only basic is counted.
      assertNotNull(install(packs, Pack.builder().identifier("broken").bundleUrl(base + "broken.zip").build()));
      Pack sub = Pack.builder().identifier("sub").bundleUrl(base + "sub.json").build();
      assertNotNull(install(packs, Pack.builder().identifier("meta")
          .subpackages(Collections.singletonList(sub)).build()));
      assertEquals(1, packs.size());
    } finally {
      // Stopping the server in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }
}
