/*
 * Wraps an EGL pbuffer surface, created through an EglCore, for off-screen rendering, and shrinks
 * the requested size until creation succeeds. makeCurrent binds the surface and tells the core's
 * renderer its size. getBitmap reads the rendered pixels back into an ARGB_8888 Bitmap while the
 * surface is current.
 */
package com.tornelix.common.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import com.tornelix.glcommon.GlUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class OffscreenSurface implements Surface {

  private static final int RETRY_COUNT = 3;

  public static final String TAG = OffscreenSurface.class.getSimpleName();

  public EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

  public int width;

  public int height;

  public EglCore eglCore;

  public OffscreenSurface(EglCore eglCore, int width, int height) {
    if (eglSurface != EGL10.EGL_NO_SURFACE) {
      throw new IllegalStateException("surface already created.");
    }
    this.eglCore = eglCore;
    this.width = width;
    this.height = height;
    // Halve the size after each failed attempt but the last.
    for (int i = 0; i < RETRY_COUNT; i++) {

      if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE)
        break;

      // Makes up to three attempts, e.g. 4096x4096, then 2048x2048, then 1024x1024; on success
      // width and height hold the size that was actually created.
      eglSurface = eglCore.createPbufferSurface(this.width, this.height);

      if (eglSurface == EGL10.EGL_NO_SURFACE && i < RETRY_COUNT - 1) {
        this.width /= 2;
        this.height /= 2;
      }
    }
    if (eglSurface == EGL10.EGL_NO_SURFACE) {
      final int error = eglCore.getEgl().eglGetError();
      throw new RuntimeException("Can't create OffscreenSurface(" + this.width + "x" + this.height + "): " + GLUtils
                                                                                                               .getEGLErrorString(
                                                                                                                 error));
    }
  }

  @Override
  public EGLSurface getEglSurface() {
    return eglSurface;
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  /**
   * A width and height of -1 mark the surface as released.
   */
  public void releaseEglSurface() {
    eglCore.releaseSurface(eglSurface);
    eglSurface = EGL10.EGL_NO_SURFACE;
    height = width = -1;
  }

  @Override
  public void makeCurrent() {
    // onSurfaceChanged runs on every call, not only the first, with this surface's current size.
    eglCore.makeCurrent(eglSurface);
    final GLSurfaceView.Renderer renderer = eglCore.getRenderer();
    if (renderer != null) {
      renderer.onSurfaceChanged(eglCore.getGl(), width, height);
    }
  }

  public boolean swapBuffers() {
    boolean result = eglCore.swapBuffers(eglSurface);
    if (!result) {
      Log.d(TAG, "Warning: swapBuffers() failed");
    }
    return result;
  }

  @Override
  public Bitmap getBitmap() {
    if (!eglCore.isCurrent(eglSurface)) {
      throw new RuntimeException("Expected EGL context/surface is not current");
    }

    int width = getWidth();
    int height = getHeight();

    // Four bytes per RGBA pixel, so 100x50 needs 20000 bytes; the rewind leaves the position at 0
    // for copyPixelsFromBuffer.
    ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
    buf.order(ByteOrder.LITTLE_ENDIAN);
    // Rows arrive in GL's bottom-to-top order and are copied unchanged.
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
    GlUtil.checkError();
    ((Buffer) buf).rewind();

    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmp.copyPixelsFromBuffer(buf);
    return bmp;
  }
}
