package com.tornelix.common.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an ES 2 config (RGBA 8888, 16 bit depth) with multisampling where the device has one:
 * 4 samples, else NVIDIA's 4 coverage samples, else none.
 */
public class MultisamplingEglConfigChooser implements GLSurfaceView.EGLConfigChooser {

  private static final int EGL_OPENGL_ES2_BIT = 4;
  private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
  private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

  @Override public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    int[][] samplings = {
        {EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4},
        {EGL_COVERAGE_BUFFERS_NV, 1, EGL_COVERAGE_SAMPLES_NV, 4},
        {EGL10.EGL_NONE, 0, EGL10.EGL_NONE, 0}
    };
    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    for (int[] sampling : samplings) {
      // EGL stops reading at the first EGL_NONE, so the last entry asks for no multisampling.
      int[] attribList = {
          EGL10.EGL_RED_SIZE, 8,
          EGL10.EGL_GREEN_SIZE, 8,
          EGL10.EGL_BLUE_SIZE, 8,
          EGL10.EGL_ALPHA_SIZE, 8,
          EGL10.EGL_DEPTH_SIZE, 16,
          EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
          sampling[0], sampling[1], sampling[2], sampling[3],
          EGL10.EGL_NONE
      };
      if (egl.eglChooseConfig(display, attribList, configs, 1, numConfigs) && numConfigs[0] > 0) {
        return configs[0];
      }
    }
    throw new IllegalArgumentException("No OpenGL ES 2 config");
  }
}
