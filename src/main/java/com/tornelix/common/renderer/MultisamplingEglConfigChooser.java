package com.tornelix.common.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an ES 2 config with multisampling where the device has one. (Surface only: filled by
 * the renderer issue.)
 */
public class MultisamplingEglConfigChooser implements GLSurfaceView.EGLConfigChooser {

  @Override public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    return null;
  }
}
