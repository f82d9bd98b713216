package com.tornelix.glcommon;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL error checks.
 */
public class GlUtil {

  private static final String TAG = "GlUtil";

  /**
   * Logs and returns the pending GL error, or GL_NO_ERROR when there is none.
   */
  public static int checkError() {
    return checkError("GL");
  }

  public static int checkError(String op) {
    int error = GLES20.glGetError();
    if (error != GLES20.GL_NO_ERROR) {
      Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
    }
    return error;
  }
}
