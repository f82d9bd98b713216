package com.tornelix.fragment.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.tornelix.common.images.ImageLoader;
import com.tornelix.common.renderer.PhotoRenderer;
import com.tornelix.fragment.renderer.model.FragmentState;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the photo with the fragment's 3D model and its blends. (Surface only: the drawing comes
 * with the renderer issue.)
 */
public class FragmentRenderer implements GLSurfaceView.Renderer {

  public interface BlurListener {
    void onSupportsBlur(boolean supportsBlur);
  }

  public FragmentRenderer(Context context) {
  }

  public void setViewScale(float scale) {
  }

  public void setClearColor(int color) {
  }

  public void setBlurListener(BlurListener listener) {
  }

  public void setImageLoader(ImageLoader loader) {
  }

  public void setState(FragmentState state) {
  }

  public void export(GLSurfaceView view, PhotoRenderer.OnImageExportListener listener) {
  }

  @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
  }

  @Override public void onDrawFrame(GL10 gl) {
  }
}
