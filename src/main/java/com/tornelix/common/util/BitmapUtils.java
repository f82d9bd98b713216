package com.tornelix.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads image bounds and bitmaps from a Uri through the content resolver.
 */
public class BitmapUtils {

  /**
   * The stored width and height of the image, without decoding it; an empty rect when it cannot
   * be read.
   */
  public static Rect loadBitmapBounds(Context context, Uri uri) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    decode(context, uri, options);
    return new Rect(0, 0, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
  }

  /**
   * Decodes the image with the smallest power-of-two sample size that brings its longer side to
   * maxSize or less, doubling the sample size again after each out-of-memory failure, and turns it
   * upright by its EXIF orientation. Null when it cannot be decoded.
   */
  public static Bitmap loadOrientedConstrainedBitmapWithBackouts(Context context, Uri uri, int maxSize) {
    Rect bounds = loadBitmapBounds(context, uri);
    int longest = Math.max(bounds.width(), bounds.height());
    if (longest == 0) return null;
    int sampleSize = 1;
    while (maxSize > 0 && longest / sampleSize > maxSize) sampleSize *= 2;
    BitmapFactory.Options options = new BitmapFactory.Options();
    for (; sampleSize <= longest; sampleSize *= 2) {
      options.inSampleSize = sampleSize;
      try {
        Bitmap bitmap = decode(context, uri, options);
        return bitmap == null ? null : rotate(bitmap, getExifRotation(context, uri));
      } catch (OutOfMemoryError e) {
        // Back out to a smaller bitmap.
      }
    }
    return null;
  }

  private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
    InputStream in = null;
    try {
      in = context.getContentResolver().openInputStream(uri);
      return in == null ? null : BitmapFactory.decodeStream(in, null, options);
    } catch (IOException | SecurityException e) {
      return null;
    } finally {
      IoUtils.close(in);
    }
  }

  private static int getExifRotation(Context context, Uri uri) {
    InputStream in = null;
    try {
      ExifInterface exif;
      if ("file".equals(uri.getScheme())) {
        exif = new ExifInterface(uri.getPath());
      } else if (Build.VERSION.SDK_INT >= 24) {
        in = context.getContentResolver().openInputStream(uri);
        if (in == null) return 0;
        exif = new ExifInterface(in);
      } else {
        return 0;
      }
      switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        case ExifInterface.ORIENTATION_ROTATE_90: return 90;
        case ExifInterface.ORIENTATION_ROTATE_180: return 180;
        case ExifInterface.ORIENTATION_ROTATE_270: return 270;
        default: return 0;
      }
    } catch (IOException | RuntimeException e) {
      return 0;
    } finally {
      IoUtils.close(in);
    }
  }

  private static Bitmap rotate(Bitmap bitmap, int degrees) {
    if (degrees == 0) return bitmap;
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }
}
