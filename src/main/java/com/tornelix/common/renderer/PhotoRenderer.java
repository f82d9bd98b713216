package com.tornelix.common.renderer;

import android.graphics.Bitmap;

/**
 * A renderer of a photo that can export what it draws. (Surface only: filled by the renderer
 * issue.)
 */
public interface PhotoRenderer {

  interface OnImageExportListener {
    void onImageExported(Bitmap bitmap);
  }
}
