package com.tornelix.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: copy one stream into another, and close quietly.
 */
public class IoUtils {

  private static final int BUFFER_SIZE = 8192;

  /**
   * Copies everything from in to out; neither stream is closed.
   */
  public static long copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    long total = 0;
    int read;
    while ((read = in.read(buffer)) != -1) {
      out.write(buffer, 0, read);
      total += read;
    }
    out.flush();
    return total;
  }

  /**
   * Closes the stream if there is one, ignoring any error.
   */
  public static void close(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }

  public static void closeStream(Closeable closeable) {
    close(closeable);
  }
}
