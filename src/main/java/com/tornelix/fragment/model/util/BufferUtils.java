/*
 * Null-safe emptiness test for NIO buffers that looks at capacity, not at the remaining elements.
 */
package com.tornelix.fragment.model.util;

import java.nio.Buffer;

public class BufferUtils {
  public static final String TAG = BufferUtils.class.getSimpleName();

  public static boolean isEmpty(Buffer buffer) {
    return buffer == null || buffer.capacity() == 0;
  }

}
