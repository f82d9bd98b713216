package com.tornelix.gl;

import com.tornelix.glcommon.GlProgram;
import com.tornelix.glcommon.GlUtil;

/**
 * The earlier renderer's name for a linked shader program: GlProgram links when it is made, so
 * link() reports that result and attributes are looked up by name.
 */
public class GLProgram extends GlProgram {

  public GLProgram(String vertexSource, String fragmentSource) {
    super(vertexSource, fragmentSource);
  }

  public boolean link() {
    return isLinked();
  }

  public void addAttribute(String name) {
    attribLocation(name);
  }

  public int getAttributeIndex(String name) {
    return attribLocation(name);
  }

  public int getUniformIndex(String name) {
    return uniformLocation(name);
  }

  public int glCheckError(String op) {
    return GlUtil.checkError(op);
  }
}
