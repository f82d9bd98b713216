/*
 * Compiles a vertex and a fragment shader, links them into one program and keeps whether linking
 * worked; a failure at either step is only logged, so callers must check isLinked. Attribute and
 * uniform locations are asked of GL once per name and then served from two maps. Every call goes
 * to GLES20, so it must run on the thread that holds the current GL context, and release ends the
 * program's use.
 */
package com.tornelix.glcommon;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A linked GLSL program of one vertex and one fragment shader, with its attribute and uniform
 * locations looked up once by name.
 */
public class GlProgram {

  private static final String TAG = "GlProgram";

  private final int handle;
  private final boolean linked;
  private final Map<String, Integer> attribLocations = new HashMap<>();
  private final Map<String, Integer> uniformLocations = new HashMap<>();

  public GlProgram(String vertexSource, String fragmentSource) {
    int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
    int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    handle = GLES20.glCreateProgram();
    GLES20.glAttachShader(handle, vertexShader);
    GLES20.glAttachShader(handle, fragmentShader);
    GLES20.glLinkProgram(handle);
    int[] status = new int[1];
    GLES20.glGetProgramiv(handle, GLES20.GL_LINK_STATUS, status, 0);
    linked = status[0] == GLES20.GL_TRUE;
    if (!linked) {
      Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(handle));
    }
    // Once linked, the program no longer needs the shaders; GL frees them when they are no longer
    // attached, which here is when the program is deleted.
    GLES20.glDeleteShader(vertexShader);
    GLES20.glDeleteShader(fragmentShader);
  }

  private static int compile(int type, String source) {
    int shader = GLES20.glCreateShader(type);
    GLES20.glShaderSource(shader, source);
    GLES20.glCompileShader(shader);
    int[] status = new int[1];
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
    // A failed compile still returns its shader, so the link above then fails and logs as well.
    if (status[0] != GLES20.GL_TRUE) {
      Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
    }
    return shader;
  }

  public int handle() {
    return handle;
  }

  public boolean isLinked() {
    return linked;
  }

  public void use() {
    GLES20.glUseProgram(handle);
  }

  public int attribLocation(String name) {
    Integer location = attribLocations.get(name);
    if (location == null) {
      location = GLES20.glGetAttribLocation(handle, name);
      // A name the program lacks gives -1, which is cached too, so that name is not asked of GL
      // again.
      attribLocations.put(name, location);
    }
    return location;
  }

  public int uniformLocation(String name) {
    Integer location = uniformLocations.get(name);
    if (location == null) {
      location = GLES20.glGetUniformLocation(handle, name);
      uniformLocations.put(name, location);
    }
    return location;
  }

  public void release() {
    GLES20.glDeleteProgram(handle);
  }
}
