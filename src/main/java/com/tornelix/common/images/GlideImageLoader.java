package com.tornelix.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlideImageLoader implements ImageLoader {
  private final Context context;
  private final Uri uri;

  /**
   * Keeps the application context so a loader held past an activity's lifetime does not pin that
   * activity.
   */
  public GlideImageLoader(Context context, Uri uri) {
    this.context = context.getApplicationContext();
    this.uri = uri;
  }

  @Override public Bitmap load() {
    return load(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
  }

  /**
   * Bypasses the memory cache but keeps the source on disk, so repeated loads at different sizes
   * skip re-fetching. Waits for the bitmap, so not for the main thread; a failed load gives null.
   */
  @Override public Bitmap load(int width, int height) {
    Future<Bitmap> future = Glide.with(context)
        .load(uri)
        .asBitmap()
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .into(width, height);
    try {
      return future.get();
    } catch (InterruptedException | ExecutionException e) {
      Log.e("GlideImageLoader", "Failed to load " + uri, e);
      return null;
    }
  }
}
