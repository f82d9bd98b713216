package com.tornelix.fragment.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The common stream helpers, plus unzipping a pack bundle into its directory.
 */
public class IoUtils extends com.tornelix.common.util.IoUtils {

  /**
   * Extracts every entry of the zip stream below dir. With deleteOnFailure, a failed extraction
   * removes dir again so that a half-written pack is never taken as installed.
   */
  public static void unzip(InputStream in, File dir, boolean deleteOnFailure) throws IOException {
    if (in == null) throw new IOException("No bundle to unzip into " + dir);
    try {
      ZipInputStream zip = new ZipInputStream(in);
      String root = dir.getCanonicalPath() + File.separator;
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        File file = new File(dir, entry.getName());
        if (!file.getCanonicalPath().startsWith(root)) {
          throw new IOException("Zip entry outside of the target: " + entry.getName());
        }
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
          copy(zip, out);
        } finally {
          close(out);
        }
      }
    } catch (IOException e) {
      if (deleteOnFailure) delete(dir);
      throw e;
    }
  }

  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) delete(child);
    }
    file.delete();
  }
}
