package com.tornelix.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images from a Uri (file or content) as bitmaps.
 */
public class BitmapUtils {

  private static final String TAG = "BitmapUtils";

  /**
   * Each backout halves the size limit after an OutOfMemoryError, so 4096 goes to 2048, 1024, 512.
   */
  private static final int BACKOUTS = 3;

  /**
   * Reads only the header: the stored width and height, before orientation. An image that can't be
   * read gives an empty Rect.
   */
  public static Rect loadBitmapBounds(Context context, Uri uri) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    decode(context, uri, options);
    return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
  }

  /**
   * Loads the image turned upright as its EXIF orientation says, scaled down (never up) so that
   * its longer side is at most maxSize. When memory runs out the limit is halved and the load
   * tried again. Returns null if the image can't be read.
   */
  public static Bitmap loadOrientedConstrainedBitmapWithBackouts(Context context, Uri uri,
      int maxSize) {
    Rect bounds = loadBitmapBounds(context, uri);
    if (bounds.isEmpty() || maxSize <= 0) return null;
    int degrees = loadOrientation(context, uri);
    for (int i = 0; i <= BACKOUTS; i++) {
      try {
        return loadOrientedConstrainedBitmap(context, uri, bounds, degrees, maxSize >> i);
      } catch (OutOfMemoryError e) {
        Log.w(TAG, "Out of memory loading " + uri + " at " + (maxSize >> i) + ", backing out.");
      }
    }
    return null;
  }

  private static Bitmap loadOrientedConstrainedBitmap(Context context, Uri uri, Rect bounds,
      int degrees, int maxSize) {
    int longest = Math.max(bounds.width(), bounds.height());
    // The largest power of two that still leaves at least maxSize pixels: 6000 to 4096 samples by 1,
    // 6000 to 1024 by 4 (1500), and the exact scale below does the rest.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = 1;
    while (longest / (options.inSampleSize * 2) >= maxSize) {
      options.inSampleSize *= 2;
    }
    Bitmap bitmap = decode(context, uri, options);
    if (bitmap == null) return null;
    float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
    if (scale == 1f && degrees == 0) return bitmap;
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    matrix.postRotate(degrees);
    Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
        matrix, true);
    if (oriented != bitmap) bitmap.recycle();
    return oriented;
  }

  private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
    InputStream in = null;
    try {
      in = context.getContentResolver().openInputStream(uri);
      return BitmapFactory.decodeStream(in, null, options);
    } catch (IOException | SecurityException e) {
      Log.e(TAG, "Failed to read " + uri, e);
      return null;
    } finally {
      IoUtils.close(in);
    }
  }

  /**
   * Clockwise degrees to turn the stored image upright: from the file's EXIF tag, or from the
   * media store's orientation column for a content Uri.
   */
  private static int loadOrientation(Context context, Uri uri) {
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      try {
        switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL)) {
          case ExifInterface.ORIENTATION_ROTATE_90: return 90;
          case ExifInterface.ORIENTATION_ROTATE_180: return 180;
          case ExifInterface.ORIENTATION_ROTATE_270: return 270;
          default: return 0;
        }
      } catch (IOException e) {
        return 0;
      }
    }
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(uri,
          new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
      return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
    } catch (RuntimeException e) {
      // Providers without the column (or without a query) keep the image as stored.
      return 0;
    } finally {
      if (cursor != null) cursor.close();
    }
  }
}
