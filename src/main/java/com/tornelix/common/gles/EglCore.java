/*
 * Owns an EGL10 display, config and OpenGL ES 2 context, all tied to the thread that constructs
 * the object, and can drive a GLSurfaceView.Renderer without any view. Surfaces are created with
 * createPbufferSurface, bound with makeCurrent, presented with swapBuffers and freed with
 * releaseSurface, while release tears down the context and the display. The first makeCurrent made
 * with a renderer set fires onSurfaceCreated, and render forwards to onDrawFrame. Nearly every
 * method first checks that it runs on the constructing thread.
 */
package com.tornelix.common.gles;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class EglCore {

  public static final String TAG = EglCore.class.getSimpleName();

  public static final int FLAG_MULTISAMPLE = 1;

  private static final int EGL_OPENGL_ES2_BIT = 4;

  private static final int EGL_OPENGL_ES3_BIT_KHR = 64;

  private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

  private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;

  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

  private GLSurfaceView.Renderer renderer;

  /**
   * Id of the constructing thread; checkThread compares the caller's id against it.
   */
  private long owningThreadId = 0;

  private EGL10 egl = null;

  private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;

  private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;

  private EGLConfig eglConfig = null;

  private GL10 gl = null;

  private int glVersion = -1;

  /**
   * Set once the renderer has received onSurfaceCreated and never cleared, so that callback fires
   * at most once per instance.
   */
  private boolean calledSurfaceCreated = false;

  public EglCore(EGLContext sharedContext, int flags) {
    owningThreadId = Thread.currentThread().getId();

    if (eglDisplay != EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("EGL already set up.");
    }
    // Null means no sharing; a real context makes the new one share textures and other GL objects
    // with it.
    if (sharedContext == null) {
      sharedContext = EGL10.EGL_NO_CONTEXT;
    }

    egl = (EGL10) EGLContext.getEGL();
    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
      throw new RuntimeException("unable to get EGL10 display");
    }
    int[] version = new int[2];
    if (!egl.eglInitialize(eglDisplay, version)) {
      eglDisplay = null;
      throw new RuntimeException("unable to initialize EGL10");
    }

    // The constructor always asks for version 2, so only the ES2 renderable bit is set.
    EGLConfig config = getConfig(egl, flags, 2);
    if (config == null) {
      throw new RuntimeException("Unable to find a suitable EGLConfig");
    }

    // Requests client version 2; without this attribute EGL creates an ES 1.x context.
    int[] attr = {
      EGL_CONTEXT_CLIENT_VERSION, 2,
      EGL10.EGL_NONE
    };
    EGLContext ctx = egl.eglCreateContext(eglDisplay, config, sharedContext, attr);
    checkEglError("eglCreateContext");
    eglConfig = config;
    eglContext = ctx;
    gl = (GL10) eglContext.getGL();
    glVersion = 2;
  }

  public EglCore() {
    this(null, 0);
  }

  public void setRenderer(GLSurfaceView.Renderer renderer) {
    checkThread();
    this.renderer = renderer;
  }

  public GLSurfaceView.Renderer getRenderer() {
    return renderer;
  }

  protected EGLConfig getConfig(EGL10 egl, int flags, int version) {
    int renderableType = EGL_OPENGL_ES2_BIT;
    if (version >= 3) {
      renderableType |= EGL_OPENGL_ES3_BIT_KHR;
    }
    // The list has seventeen entries. Two EGL_NONE/0 pairs at indices 12..15 reserve room for
    // multisample settings, and index 16 stays the terminator, because EGL stops reading at the
    // first EGL_NONE.
    int[] attribList = new int[]{
      EGL10.EGL_RED_SIZE, 8,
      EGL10.EGL_GREEN_SIZE, 8,
      EGL10.EGL_BLUE_SIZE, 8,
      EGL10.EGL_ALPHA_SIZE, 8,
      EGL10.EGL_DEPTH_SIZE, 16,
      EGL10.EGL_RENDERABLE_TYPE, renderableType,
      EGL10.EGL_NONE, 0,      // placeholders for multisample attributes
      EGL10.EGL_NONE, 0,
      EGL10.EGL_NONE
    };
    // length - 5 through length - 2 are indices 12..15, so this requests one sample buffer with 4
    // samples.
    if ((flags & FLAG_MULTISAMPLE) != 0) {
      attribList[attribList.length - 5] = EGL10.EGL_SAMPLE_BUFFERS;
      attribList[attribList.length - 4] = 1;
      attribList[attribList.length - 3] = EGL10.EGL_SAMPLES;
      attribList[attribList.length - 2] = 4;
    }

    EGLConfig[] configs = new EGLConfig[1];
    int[] numConfigs = new int[1];
    if (!egl.eglChooseConfig(eglDisplay, attribList, configs, configs.length,
                             numConfigs)) {
      // Only a false return triggers the retry, which swaps in the NV coverage keys and keeps the
      // values 1 and 4. A call that succeeds but matches nothing leaves configs[0] null, and the
      // constructor rejects that.
      if ((flags & FLAG_MULTISAMPLE) != 0) {
        // Fall back to NV coverage sampling.
        attribList[attribList.length - 5] = EGL_COVERAGE_BUFFERS_NV;
        attribList[attribList.length - 3] = EGL_COVERAGE_SAMPLES_NV;
        if (!egl.eglChooseConfig(eglDisplay, attribList, configs,
                                 configs.length, numConfigs)) {
          Log.w(TAG, "unable to find appropriate " + version +
                       " EGLConfig.");
          return null;
        }
      } else {
        Log.w(TAG, "unable to find appropriate " + version +
                     " EGLConfig.");
        return null;
      }
    }
    return configs[0];
  }

  /**
   * Unbinds, destroys the context and terminates the display; resetting the fields afterwards
   * makes a second call skip the EGL calls.
   */
  public void release() {
    checkThread();
    if (eglDisplay != EGL10.EGL_NO_DISPLAY) {
      egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                         EGL10.EGL_NO_CONTEXT);
      egl.eglDestroyContext(eglDisplay, eglContext);
      egl.eglTerminate(eglDisplay);
    }

    eglDisplay = EGL10.EGL_NO_DISPLAY;
    eglContext = EGL10.EGL_NO_CONTEXT;
    eglConfig = null;
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      if (eglDisplay != EGL10.EGL_NO_DISPLAY) {
        Log.w(TAG, "WARNING: EglCore was not explicitly released -- state may be leaked.");
        // The finalizer runs on its own thread, which must pass release's thread check.
        owningThreadId = Thread.currentThread().getId();
        release();
      }
    } finally {
      super.finalize();
    }
  }

  public void releaseSurface(EGLSurface eglSurface) {
    checkThread();
    egl.eglDestroySurface(eglDisplay, eglSurface);
  }

  public void makeCurrent(EGLSurface eglSurface) {
    makeCurrent(eglSurface, eglSurface);
  }

  /**
   * Throws if binding fails. On the first success with a renderer set, the renderer receives
   * onSurfaceCreated with this core's GL and config.
   */
  public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
    checkThread();
    if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
      // called makeCurrent() before create?
      Log.d(TAG, "NOTE: makeCurrent w/o display");
    }
    if (!egl.eglMakeCurrent(eglDisplay, drawSurface, readSurface, eglContext)) {
      throw new RuntimeException("eglMakeCurrent failed");
    }

    if (!calledSurfaceCreated  && renderer != null) {
      Log.d(TAG, "Calling renderer.onSurfaceCreated");
      calledSurfaceCreated = true;
      renderer.onSurfaceCreated(gl, eglConfig);
    }
  }

  /**
   * Makes no context current.
   */
  public void makeNothingCurrent() {
    checkThread();
    if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) {
      throw new RuntimeException("eglMakeCurrent failed");
    }
  }

  /**
   * Calls eglSwapBuffer().  Use this to "publish" the current frame.
   *
   * @return false on failure
   */
  public boolean swapBuffers(EGLSurface eglSurface) {
    checkThread();
    return egl.eglSwapBuffers(eglDisplay, eglSurface);
  }

  /**
   * Returns true if our context and the specified surface are current.
   */
  public boolean isCurrent(EGLSurface eglSurface) {
    checkThread();
    // Compares only the draw surface, not the read surface.
    return eglContext.equals(egl.eglGetCurrentContext()) &&
             eglSurface.equals(egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
  }

  /**
   * Performs a simple surface query.
   */
  public int querySurface(EGLSurface eglSurface, int what) {
    checkThread();
    int[] value = new int[1];
    egl.eglQuerySurface(eglDisplay, eglSurface, what, value);
    return value[0];
  }

  /**
   * Queries a string value.
   */
  public String queryString(int what) {
    checkThread();
    return egl.eglQueryString(eglDisplay, what);
  }

  /**
   * Returns the maximum texture size supported by the current GL context.
   */
  public int getMaxTextureSize() {
    // Needs a context that is current on the calling thread, and it skips the thread check.
    int[] value = new int[1];
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
    return value[0];
  }

  /**
   * Returns the GLES version this context is configured for.
   */
  public int getGlVersion() {
    return glVersion;
  }

  public EGL10 getEgl() {
    return egl;
  }

  EGLDisplay getEglDisplay() {
    return eglDisplay;
  }

  EGLContext getEglContext() {
    return eglContext;
  }

  EGLConfig getEglConfig() {
    return eglConfig;
  }

  /**
   * Throws an exception if called from a thread other than the creating thread.
   */
  private void checkThread() {
    if (Thread.currentThread().getId() != owningThreadId) {
      throw new RuntimeException("Called from thread other than owning thread.");
    }
  }

  /**
   * Reads and clears the last EGL error. It is called right after eglCreateContext, so a failure
   * becomes an exception carrying the hex code and its name.
   */
  private void checkEglError(String msg) {
    int error = egl.eglGetError();
    if (error != EGL10.EGL_SUCCESS) {
      throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error) + ": " + GLUtils.getEGLErrorString
                                                                                                 (error));
    }
  }

  public EGLSurface createPbufferSurface(int width, int height) {
    Log.d(TAG, "Creating pBuffer surface with dimens: " + width + "x" + height);
    // EGL stops at the first EGL_NONE, so the zeros after it are never read. The surface uses the
    // config chosen in the constructor, and a failure returns EGL_NO_SURFACE, which
    // OffscreenSurface checks.
    int[] surfaceAttribs = {
      EGL10.EGL_WIDTH, width,
      EGL10.EGL_HEIGHT, height,
      EGL10.EGL_NONE, 0, 0, 0,
      EGL10.EGL_NONE
    };
    return egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs);
  }

  public GL10 getGl() {
    checkThread();
    return gl;
  }

  /**
   * Draws one frame through the renderer, if one is set, into whatever surface is current.
   */
  public void render() {
    checkThread();
    if (renderer != null) {
      renderer.onDrawFrame(gl);
    }
  }
}
