/*
 * Writes a bitmap to a fixed file as an Rx map step, returning the file on success and null on any
 * failure; format and quality are fixed at construction, defaulting to JPEG at quality 100.
 */
package com.tornelix.fragment.functions;

import android.graphics.Bitmap;
import android.util.Log;

import com.tornelix.fragment.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import rx.functions.Func1;

public class WriteBitmapFile implements Func1<Bitmap, File> {

  private static final String TAG = WriteBitmapFile.class.getSimpleName();

  private final File file;
  private final Bitmap.CompressFormat format;
  private final int quality;

  public static WriteBitmapFile writeTo(File file) {
    return writeTo(file, Bitmap.CompressFormat.JPEG, 100);
  }

  public static WriteBitmapFile writeTo(File file, Bitmap.CompressFormat format, int quality) {
    return new WriteBitmapFile(file, format, quality);
  }

  public WriteBitmapFile(File file, Bitmap.CompressFormat format, int quality) {
    this.file = file;
    this.format = format;
    this.quality = quality;
  }

  @Override
  public File call(Bitmap bitmap) {
    OutputStream out = null;

    File result = null;

    try {
      // Parent directories are created first so the stream can be opened inside a folder that does
      // not exist yet.
      file.getParentFile().mkdirs();
      out = new FileOutputStream(file);

      bitmap.compress(format, quality, out);
      out.flush();

      result = file;
    } catch (Throwable e) {
      // any failure yields a null result
      Log.e(TAG, "Failed to write bitmap to " + file, e);
    } finally {
      // This runs on both paths; out is still null here if opening the stream failed.
      IoUtils.close(out);
    }

    return result;
  }
}
