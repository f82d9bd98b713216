package com.tornelix.gl;

import com.tornelix.glcommon.GlUtil;

/**
 * Base of the GL wrappers: checks for a pending GL error after a call.
 */
public class GLObject {

  /**
   * Logs the pending GL error, tagged with op, and returns it (GL_NO_ERROR when there is none).
   */
  public int glCheckError(String op) {
    return GlUtil.checkError(op);
  }
}
