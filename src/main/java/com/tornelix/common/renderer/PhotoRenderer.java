package com.tornelix.common.renderer;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.tornelix.common.images.ImageLoader;

/**
 * A renderer of a photo that can export what it draws.
 */
public interface PhotoRenderer extends GLSurfaceView.Renderer {

  /**
   * The photo is loaded through this loader on the GL thread, at the next frame.
   */
  void setImageLoader(ImageLoader loader);

  /**
   * Asks view for a frame, in which the picture is also drawn offscreen at the photo's size and
   * handed to listener.
   */
  void export(GLSurfaceView view, OnImageExportListener listener);

  interface OnImageExportListener {
    /**
     * Called on the main thread.
     */
    void onImageExported(Bitmap bitmap);
  }
}
