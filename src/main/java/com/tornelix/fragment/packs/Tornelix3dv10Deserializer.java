/*
 * Turns a fileFormat 1.0 model JSON object into a Model using its own Gson instance. That Gson
 * decodes byte arrays and NIO buffers from Base64 strings, builds value types through their
 * factories, and renames several fields to the keys the 1.0 format uses. Index data is read as
 * 16-bit little-endian shorts.
 */
package com.tornelix.fragment.packs;

import android.util.Base64;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tornelix.fragment.model.IconRect;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.model.Pack;
import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.fragment.store.service.model.PackListResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

class Tornelix3dv10Deserializer implements Tornelix3dDeserializer {

  /**
   * Hierarchy adapters are needed because the buffer types are abstract and their runtime
   * instances are subclasses, such as direct buffers.
   */
  public static final Gson GSON = new GsonBuilder()
          .registerTypeHierarchyAdapter(byte[].class, new GsonHelper.ByteArrayToBase64TypeAdapter())
          .registerTypeHierarchyAdapter(FloatBuffer.class, new GsonHelper.FloatBufferToBase64TypeAdapter())
          .registerTypeHierarchyAdapter(ByteBuffer.class, new GsonHelper.ByteBufferToBase64TypeAdapter())
          .registerTypeHierarchyAdapter(IntBuffer.class, new GsonHelper.IntBufferToBase64TypeAdapter())
          .registerTypeHierarchyAdapter(ShortBuffer.class, new ShortBufferToBase64TypeAdapter())
          .registerTypeAdapterFactory(Pack.typeAdapterFactory())
          .registerTypeAdapterFactory(Model.typeAdapterFactory())
          .registerTypeAdapterFactory(IconRect.typeAdapterFactory())
          .registerTypeAdapterFactory(PackListResponse.typeAdapterFactory())
          .setFieldNamingStrategy(new FieldNamingStrategy() {
            @Override
            public String translateName(Field field) {
              // Maps Java field names to 1.0 JSON keys. A maxVector or minVector field has its
              // last letter lower-cased, so maxVectorX reads maxVectorx, and numIndices reads
              // numIndexes. The two outline normal fields read the keys spelled
              // innerOutlinNormalData and outerOutlinNormalData. Any other name passes through
              // unchanged.
              String name = field.getName();
              if (name.startsWith("maxVector") || name.startsWith("minVector")) {
                name = name.substring(0, name.length() - 1) + Character.toLowerCase(name.charAt(name.length() - 1));
              } else if (name.equals("numIndices")) {
                name = "numIndexes";
              } else if (name.equals("innerOutlineNormalData")) {
                name = "innerOutlinNormalData";
              } else if (name.equals("outerOutlineNormalData")) {
                name = "outerOutlinNormalData";
              }

              return name;
            }
          })
          .create();

  @Override public Model deserializeModel(JsonObject jsonObject) {
    return GSON.fromJson(jsonObject, Model.class);
  }

  static class ShortBufferToBase64TypeAdapter implements JsonSerializer<ShortBuffer>, JsonDeserializer<ShortBuffer> {

    @Override
    public ShortBuffer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // Decodes Base64 into a direct little-endian buffer. flip sets position 0 and the limit to
      // the byte count before the buffer is viewed as shorts at 2 bytes each, so 6 bytes give 3
      // shorts and a trailing odd byte is dropped.
      byte[] bytes = Base64.decode(json.getAsString(), Base64.NO_WRAP);
      ByteBuffer buf = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
      buf.put(bytes);
      ((Buffer) buf).flip();
      return buf.asShortBuffer();
    }

    @Override
    public JsonElement serialize(ShortBuffer src, Type typeOfSrc, JsonSerializationContext context) {
      // Writes only the remaining shorts, taken from a duplicate so src's position is unchanged; 3
      // shorts become 6 little-endian bytes, Base64-encoded without line breaks.
      byte[] bytes = new byte[src.remaining() * 2]; // 2 bytes per short
      ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(src.duplicate());
      String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
      return context.serialize(encoded);
    }
  }
}
