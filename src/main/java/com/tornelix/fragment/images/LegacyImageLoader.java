/*
 * Loads a bitmap from a Uri through BitmapUtils, holding the application context rather than the
 * caller's context.
 */
package com.tornelix.fragment.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.tornelix.common.images.ImageLoader;
import com.tornelix.common.util.BitmapUtils;

public class LegacyImageLoader implements ImageLoader {

  private final Context context;
  private final Uri uri;

  public LegacyImageLoader(Context context, Uri uri) {
    this.context = context.getApplicationContext();
    this.uri = uri;
  }

  @Override
  public Bitmap load() {
    // For a full-size load, the measured bounds go to load(int, int), which keeps only the larger
    // side as the size limit.
    Rect bounds = BitmapUtils.loadBitmapBounds(context, uri);
    return load(bounds.width(), bounds.height());
  }

  @Override
  public Bitmap load(int width, int height) {
    return BitmapUtils.loadOrientedConstrainedBitmapWithBackouts(context, uri, Math.max(width, height));
  }

}
