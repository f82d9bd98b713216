/*
 * Supplies the concrete Transformation class and its Gson JSON conversion. A factory returned by
 * typeAdapterFactory() gives Gson a TransformationTypeAdapter whenever a Transformation type is
 * requested. The adapter writes an object with "translation", "rotation" and "scale" keys. It
 * reads such an object back into a new instance, resolving the nested PointF and Float values
 * through adapters taken from the same Gson.
 */
package com.tornelix.fragment.renderer.model;

import android.graphics.PointF;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Transformation extends $AutoValue_Transformation {

  AutoValue_Transformation(
      PointF translation,
      float rotation,
      float scale) {
    super(translation, rotation, scale);
  }

  public static TransformationTypeAdapterFactory typeAdapterFactory() {
    return new TransformationTypeAdapterFactory();
  }

  public static final class TransformationTypeAdapter extends TypeAdapter<Transformation> {
    private final TypeAdapter<PointF> translationAdapter;
    private final TypeAdapter<Float> rotationAdapter;
    private final TypeAdapter<Float> scaleAdapter;
    public TransformationTypeAdapter(Gson gson) {
      // The sub-adapters are looked up once per adapter instance, so every read and write reuses
      // them. Rotation and scale share the Float type but keep separate fields.
      this.translationAdapter = gson.getAdapter(PointF.class);
      this.rotationAdapter = gson.getAdapter(Float.class);
      this.scaleAdapter = gson.getAdapter(Float.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Transformation object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("translation");
      translationAdapter.write(jsonWriter, object.translation());
      jsonWriter.name("rotation");
      // The primitive rotation and scale are boxed to Float here so the Float adapter can write
      // them.
      rotationAdapter.write(jsonWriter, object.rotation());
      jsonWriter.name("scale");
      scaleAdapter.write(jsonWriter, object.scale());
      jsonWriter.endObject();
    }

    @Override
    public Transformation read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      PointF translation = null;
      Float rotation = null;
      Float scale = null;
      // Keys may arrive in any order. Each known key overwrites its local variable, so for a
      // duplicate key the last value wins.
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null is skipped, leaving that variable null as if the key were absent.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "translation": {
            translation = translationAdapter.read(jsonReader);
            continue;
          }
          case "rotation": {
            rotation = rotationAdapter.read(jsonReader);
            continue;
          }
          case "scale": {
            scale = scaleAdapter.read(jsonReader);
            continue;
          }
          default: {
            // Keys other than the three properties are consumed and ignored, so extra JSON fields
            // do not break reading.
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // The translation key must be present and non-null, or the constructor throws
      // NullPointerException. rotation and scale are unboxed at this call, so a missing one also
      // throws NullPointerException.
      return new AutoValue_Transformation(
          translation,
          rotation,
          scale);
    }
  }

  public static final class TransformationTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // The factory matches Transformation and any subclass. Returning null tells Gson to try its
      // other factories for all other types.
      if (!Transformation.class.isAssignableFrom(typeToken.getRawType())) {
        return null;
      }
      return (TypeAdapter<T>) new TransformationTypeAdapter(gson);
    }

  }

}
