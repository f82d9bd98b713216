/*
 * Exposes the remaining bytes of a ByteBuffer as an InputStream, consuming them by advancing the
 * buffer's own position.
 */
package com.tornelix.common.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * InputStream Wrapper for ByteBuffer data
 */
class ByteBufferInputStream extends InputStream {

  private ByteBuffer mBuf;

  public ByteBufferInputStream(ByteBuffer buf) {
    mBuf = buf;
  }

  @Override
  public int read() {
    if (!mBuf.hasRemaining()) {
      return -1;
    }
    // Masked to 0..255 so that a 0xFF byte is not mistaken for the -1 end-of-stream value.
    return mBuf.get() & 0xFF;
  }

  @Override
  public int read(byte[] bytes, int off, int len) {
    if (!mBuf.hasRemaining()) {
      return -1;
    }

    len = Math.min(len, mBuf.remaining());
    mBuf.get(bytes, off, len);
    return len;
  }

}
