package com.tornelix.fragment.packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.modules.AppModule;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackManagerTest {

  private PackManager start() {
    AppModule module = new AppModule((Application) RuntimeEnvironment.getApplication());
    return module.provideAssetManager(module.provideOkHttpClient(), module.providePackDirectory());
  }

  @Test public void firstStartInstallsTheDefaultPackWithItsModels() {
    PackManager packs = start();
    assertEquals(1, packs.size());
    Pack pack = packs.getCurrentPack();
    assertEquals("basic", pack.identifier());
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
      Tornelix3dReader.decodeModel(new StringReader("{\"fileFormat\": 2.0}"));
      fail();
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().contains("2.0"));
    }
  }
}
