package com.tornelix.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import static android.opengl.GLES20.*;

/**
 * A 2D texture holding a copy of a bitmap's pixels; the bitmap may be recycled afterwards. It has
 * mipmaps when ES 2 can make them: both sides powers of two, or the npot extension.
 */
public class GLTexture extends GLObject {

  private final int mId;
  private final boolean mHasMipMaps;

  public GLTexture(Bitmap bitmap) {
    int[] ids = new int[1];
    glGenTextures(1, ids, 0);
    mId = ids[0];
    glBindTexture(GL_TEXTURE_2D, mId);
    String extensions = glGetString(GL_EXTENSIONS);
    mHasMipMaps = (extensions != null && extensions.contains("GL_OES_texture_npot"))
        || (isPowerOfTwo(bitmap.getWidth()) && isPowerOfTwo(bitmap.getHeight()));
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER,
        mHasMipMaps ? GL_LINEAR_MIPMAP_LINEAR : GL_LINEAR);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
    glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
    if (mHasMipMaps) {
      glGenerateMipmap(GL_TEXTURE_2D);
    }
    glCheckError("GLTexture");
  }

  private static boolean isPowerOfTwo(int n) {
    return n > 0 && (n & (n - 1)) == 0;
  }

  public boolean hasMipMaps() {
    return mHasMipMaps;
  }

  /** Binds this texture to the active texture unit. */
  public void use() {
    glBindTexture(GL_TEXTURE_2D, mId);
  }

  /** Deletes the texture; it must not be used afterwards. */
  public void delete() {
    glDeleteTextures(1, new int[] {mId}, 0);
  }
}
