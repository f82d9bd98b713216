/*
 * Adds Gson JSON support for IconRect. A factory gives Gson an adapter for IconRect and its
 * subtypes. The adapter writes the four ints as an object with keys x, y, w and h, and reads such
 * an object back into an AutoValue_IconRect. Reading accepts keys in any order and ignores unknown
 * keys and null values.
 */
package com.tornelix.fragment.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class $AutoValue_IconRect extends $$AutoValue_IconRect {

  $AutoValue_IconRect(
      int x,
      int y,
      int w,
      int h) {
    super(x, y, w, h);
  }

  public static IconRectTypeAdapterFactory typeAdapterFactory() {
    return new IconRectTypeAdapterFactory();
  }

  public static final class IconRectTypeAdapterFactory implements TypeAdapterFactory {


    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

      // Returning null tells Gson that this factory does not handle the type, so Gson tries its
      // other factories.
      if (!IconRect.class.isAssignableFrom(type.getRawType())) {
        return null;
      }

      return (TypeAdapter<T>) new IconRectTypeAdapter(gson);
    }
  }

  public static final class IconRectTypeAdapter extends TypeAdapter<IconRect> {
    private final TypeAdapter<Integer> xAdapter;
    private final TypeAdapter<Integer> yAdapter;
    private final TypeAdapter<Integer> wAdapter;
    private final TypeAdapter<Integer> hAdapter;

    /**
     * All four adapters are Gson's Integer adapter, each looked up once when this adapter is
     * constructed.
     */
    public IconRectTypeAdapter(Gson gson) {
      this.xAdapter = gson.getAdapter(Integer.class);
      this.yAdapter = gson.getAdapter(Integer.class);
      this.wAdapter = gson.getAdapter(Integer.class);
      this.hAdapter = gson.getAdapter(Integer.class);
    }

    @Override
      @SuppressWarnings("unchecked")
    public void write(JsonWriter jsonWriter, IconRect object) throws IOException {
      // Keys are always written in the order x, y, w, h.
      jsonWriter.beginObject();
      jsonWriter.name("x");
      xAdapter.write(jsonWriter, object.x());
      jsonWriter.name("y");
      yAdapter.write(jsonWriter, object.y());
      jsonWriter.name("w");
      wAdapter.write(jsonWriter, object.w());
      jsonWriter.name("h");
      hAdapter.write(jsonWriter, object.h());
      jsonWriter.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public IconRect read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      Integer x = null;
      Integer y = null;
      Integer w = null;
      Integer h = null;
      while (jsonReader.hasNext()) {
        String name = jsonReader.nextName();
        // A JSON null is skipped, so that property is treated as if its key were absent.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (name) {
          case "x" :
            x = xAdapter.read(jsonReader);
            continue;
          case "y" :
            y = yAdapter.read(jsonReader);
            continue;
          case "w" :
            w = wAdapter.read(jsonReader);
            continue;
          case "h" :
            h = hAdapter.read(jsonReader);
            continue;
          // The whole value of an unknown key is skipped, nested objects included, so extra fields
          // do not break reading.
          default :
            jsonReader.skipValue();
            continue;
        }
      }
      jsonReader.endObject();
      // A property whose key was absent or null reaches the constructor as a null Integer.
      return new AutoValue_IconRect(x, y, w, h);
    }
  }
}
