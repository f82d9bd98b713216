/*
 * Turns a fileFormat 1.1 model JSON object into a Model with its own Gson instance. Unlike the 1.0
 * reader, it registers an AutoValue adapter factory and keeps field names as they are. Short
 * buffers are stored as 32-bit little-endian integers, each narrowed to a short on read and
 * widened on write.
 */
package com.tornelix.fragment.packs;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.fragment.util.AutoValueAdapterFactory;

import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

class Tornelix3dv11Deserializer implements Tornelix3dDeserializer {

  public static final Gson GSON = new GsonBuilder()
        .registerTypeAdapterFactory(new AutoValueAdapterFactory())
        .registerTypeHierarchyAdapter(byte[].class, new GsonHelper.ByteArrayToBase64TypeAdapter())
        .registerTypeHierarchyAdapter(FloatBuffer.class, new GsonHelper.FloatBufferToBase64TypeAdapter())
        .registerTypeHierarchyAdapter(ByteBuffer.class, new GsonHelper.ByteBufferToBase64TypeAdapter())
        .registerTypeHierarchyAdapter(IntBuffer.class, new GsonHelper.IntBufferToBase64TypeAdapter())
        .registerTypeHierarchyAdapter(ShortBuffer.class, new ShortBufferToBase64TypeAdapter())
        .registerTypeAdapterFactory(Pack.typeAdapterFactory())
        .registerTypeAdapterFactory(Model.typeAdapterFactory())
        .create();

  @Override
  public Model deserializeModel(JsonObject jsonObject) {
    return GSON.fromJson(jsonObject, Model.class);
  }

  static class ShortBufferToBase64TypeAdapter implements JsonSerializer<ShortBuffer>, JsonDeserializer<ShortBuffer> {

    @Override
    public ShortBuffer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      byte[] bytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
      ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
      buf.put(bytes);
      ((Buffer) buf).flip();
      // Each 4-byte int becomes one short by keeping its low 16 bits: 8 bytes give 2 values, and
      // an int of 70000 reads back as 4464. The result is a heap buffer, flipped so it reads from
      // position 0.
      IntBuffer ints = buf.asIntBuffer();
      ShortBuffer sb = ShortBuffer.allocate(ints.capacity());
      while (ints.hasRemaining()) {
        sb.put((short) ints.get());
      }
      ((Buffer) sb).flip();
      return sb;
    }

    @Override
    public JsonElement serialize(ShortBuffer src, Type typeOfSrc, JsonSerializationContext context) {
      // Reads a duplicate, so src keeps its position; only the shorts it has remaining are written.
      final ShortBuffer copy = src.duplicate();
      // Each short is widened with its sign, so -1 is written as the int 0xFFFFFFFF.
      final IntBuffer ints = IntBuffer.allocate(copy.remaining());
      while (copy.hasRemaining()) {
        ints.put(copy.get());
      }
      ((Buffer) ints).flip();

      // The flipped ints are copied into a little-endian byte array, 2 shorts giving 8 bytes, and
      // Base64-encoded without line breaks.
      final byte[] bytes = new byte[ints.remaining() * 4]; // 4 bytes per int
      ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(ints);
      final String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
      return context.serialize(encoded);
    }
  }
}
