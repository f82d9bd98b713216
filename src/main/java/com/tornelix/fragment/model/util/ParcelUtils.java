/*
 * Writes buffers and float arrays to an Android Parcel as a length header followed by the data,
 * with -1 as the header for null. Buffers are copied from position 0 as little-endian bytes. Each
 * read method must be called in the same order, at the same spot in the parcel, as its matching
 * write.
 */
package com.tornelix.fragment.model.util;

import android.os.Parcel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ParcelUtils {

  public static final String TAG = ParcelUtils.class.getSimpleName();

  public static void writeShortBuffer(Parcel parcel, ShortBuffer buffer) {
    if (buffer == null) {
      parcel.writeInt(-1);
    } else {
      // The position is saved and restored around the copy, which has to start at 0, so the
      // caller's buffer looks unchanged afterwards.
      int startPos = buffer.position();
      // The header is the element count, not the byte count. For example, a capacity of 10 writes
      // 10, followed by a 20-byte array.
      parcel.writeInt(buffer.capacity());
      byte[] bytes = new byte[buffer.capacity() * 2];
      buffer.position(0);
      ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer);
      parcel.writeByteArray(bytes);
      buffer.position(startPos);
    }
  }

  public static ShortBuffer readShortBuffer(Parcel in) {
    int capacity = in.readInt();
    if (capacity == -1) {
      return null;
    } else {
      // Reads twice the header in bytes into a direct little-endian buffer, then flips it so the
      // short view starts at element 0.
      byte[] bytes = new byte[capacity * 2];
      in.readByteArray(bytes);
      ByteBuffer buf =
          ByteBuffer.allocateDirect(capacity * 2).order(ByteOrder.LITTLE_ENDIAN);
      buf.put(bytes);
      buf.flip();
      return buf.asShortBuffer();
    }
  }

  public static void writeFloatBuffer(Parcel parcel, FloatBuffer buffer) {
    if (buffer == null) {
      parcel.writeInt(-1);
    } else {
      int startPos = buffer.position();
      parcel.writeInt(buffer.capacity());
      byte[] bytes = new byte[buffer.capacity() * 4];
      buffer.position(0);
      ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(buffer);
      parcel.writeByteArray(bytes);
      buffer.position(startPos);
    }
  }

  public static FloatBuffer readFloatBuffer(Parcel in) {
    int capacity = in.readInt();
    if (capacity == -1) {
      return null;
    } else {
      // Four bytes per float. For example, a header of 3 reads 12 bytes.
      byte[] bytes = new byte[capacity * 4];
      in.readByteArray(bytes);
      ByteBuffer buf =
          ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.LITTLE_ENDIAN);
      buf.put(bytes);
      buf.flip();
      return buf.asFloatBuffer();
    }
  }

  /**
   * Mirrors writeFloatArray: the header sets the size of the array, which Parcel then fills.
   */
  public static float[] readFloatArray(Parcel in) {
    int capacity = in.readInt();
    if (capacity == -1) {
      return null;
    } else {
      float[] floats = new float[capacity];
      in.readFloatArray(floats);
      return floats;
    }
  }

  public static void writeFloatArray(Parcel parcel, float[] arr) {
    if (arr == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(arr.length);
      parcel.writeFloatArray(arr);
    }
  }

}
