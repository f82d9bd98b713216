/*
 * Common contract for an EGL-backed surface that can be bound, measured and read back as a Bitmap.
 */
package com.tornelix.common.gles;

import android.graphics.Bitmap;

import javax.microedition.khronos.egl.EGLSurface;

public interface Surface {
  EGLSurface getEglSurface();
  void makeCurrent();
  int getWidth();
  int getHeight();
  Bitmap getBitmap();
}
