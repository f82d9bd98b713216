/*
 * Builds the shared Gson instance used for the bundled pack list and for store responses. It
 * registers AutoValue factories for the model types. It also registers type-hierarchy adapters
 * that carry binary data as single-line Base64 strings, for byte arrays and for byte, float, int
 * and short buffers. Each buffer adapter fixes its own byte order when decoding, so data must be
 * read back by the same adapter that wrote it.
 */
package com.tornelix.fragment.model.helper;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tornelix.fragment.model.IconRect;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.store.service.model.PackListResponse;
import com.tornelix.fragment.util.AutoValueAdapterFactory;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class GsonHelper {

  /**
   * Hierarchy registration means subclasses of each buffer type, such as direct buffers, also
   * match these adapters.
   */
  public static final Gson GSON = new GsonBuilder()
      .registerTypeAdapterFactory(new AutoValueAdapterFactory())
      .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
      .registerTypeHierarchyAdapter(FloatBuffer.class, new FloatBufferToBase64TypeAdapter())
      .registerTypeHierarchyAdapter(ByteBuffer.class, new ByteBufferToBase64TypeAdapter())
      .registerTypeHierarchyAdapter(IntBuffer.class, new IntBufferToBase64TypeAdapter())
      .registerTypeHierarchyAdapter(ShortBuffer.class, new ShortBufferToBase64TypeAdapter())
      .registerTypeAdapterFactory(Pack.typeAdapterFactory())
      .registerTypeAdapterFactory(Model.typeAdapterFactory())
      .registerTypeAdapterFactory(IconRect.typeAdapterFactory())
      .registerTypeAdapterFactory(PackListResponse.typeAdapterFactory())
      .create();

  public static class FloatBufferToBase64TypeAdapter
      implements JsonSerializer<FloatBuffer>, JsonDeserializer<FloatBuffer> {

    /**
     * Decodes the Base64 text into a direct buffer in the device's native byte order, then views
     * it as floats. For example, 8 decoded bytes give a FloatBuffer holding 2 floats.
     */
    @Override
    public FloatBuffer deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      byte[] bytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
      ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
      buf.put(bytes);
      // Without the flip the position would sit at the end of the data and the float view would be
      // empty.
      buf.flip();
      return buf.asFloatBuffer();
    }

    @Override
    public JsonElement serialize(FloatBuffer src, Type typeOfSrc,
        JsonSerializationContext context) {
      return null;
    }

  }

  public static class ByteBufferToBase64TypeAdapter
      implements JsonSerializer<ByteBuffer>, JsonDeserializer<ByteBuffer> {

    /**
     * Decodes the same way as the float adapter, but returns the flipped byte buffer itself, ready
     * to read from position 0.
     */
    @Override
    public ByteBuffer deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      byte[] bytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
      ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
      buf.put(bytes);
      buf.flip();
      return buf;
    }

    @Override
    public JsonElement serialize(ByteBuffer src, Type typeOfSrc,
        JsonSerializationContext context) {
      return null;
    }

  }

  public static class ByteArrayToBase64TypeAdapter
      implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

    /**
     * This is a plain Base64 round trip, and NO_WRAP keeps the encoded text free of newline
     * characters.
     */
    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      return Base64.decode(json.getAsString(), Base64.NO_WRAP);
    }

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
    }

  }

  public static class ShortBufferToBase64TypeAdapter
      implements JsonSerializer<ShortBuffer>, JsonDeserializer<ShortBuffer> {

    /**
     * Always reads little-endian, whatever the device order, to match serialize below. For
     * example, 4 decoded bytes give 2 shorts.
     */
    @Override
    public ShortBuffer deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      byte[] bytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
      ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
      buf.put(bytes);
      buf.flip();
      return buf.asShortBuffer();
    }

    @Override
    public JsonElement serialize(ShortBuffer src, Type typeOfSrc,
        JsonSerializationContext context) {
      // Allocates two bytes per remaining short, so a partly read buffer encodes only its unread
      // tail. put reads from a duplicate, which leaves src's position where it was.
      byte[] bytes = new byte[src.remaining() * 2];
      ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(src.duplicate());
      String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
      // Serializing a String through the context yields a JSON string primitive.
      return context.serialize(encoded);
    }

  }

  public static class IntBufferToBase64TypeAdapter
      implements JsonSerializer<IntBuffer>, JsonDeserializer<IntBuffer> {

    @Override
    public IntBuffer deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // Wraps the decoded array directly instead of copying it into a direct buffer, at 4 bytes
      // per int in little-endian order.
      byte[] bytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
      return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
    }

    @Override
    public JsonElement serialize(IntBuffer src, Type typeOfSrc,
        JsonSerializationContext context) {
      // Sized from capacity at four bytes per int, so a capacity of 3 gives 12 bytes. Unlike the
      // short adapter, put reads src itself and advances its position.
      byte[] bytes = new byte[src.capacity() * 4];
      ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(src);
      String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
      return context.serialize(encoded);
    }

  }

}
