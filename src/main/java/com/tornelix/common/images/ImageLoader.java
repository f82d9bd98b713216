/*
 * Contract for producing a Bitmap, with or without a requested width and height.
 */
package com.tornelix.common.images;

import android.graphics.Bitmap;

public interface ImageLoader {

  Bitmap load();

  Bitmap load(int width, int height);
}
