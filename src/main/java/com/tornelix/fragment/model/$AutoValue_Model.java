/*
 * Converts Model values to and from JSON objects for Gson, and forwards all thirteen properties to
 * the superclass constructor. A Gson instance with the factory registered asks it for an adapter,
 * and the factory answers only for Model types by building a ModelTypeAdapter. That adapter
 * fetches one delegate adapter per property from the same Gson instance. Writing emits each
 * non-null property under its property name. Reading collects properties from an object's keys in
 * any order and builds an AutoValue_Model, leaving absent properties null.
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
import java.util.List;

abstract class $AutoValue_Model extends $$AutoValue_Model {
  /**
   * Arguments are forwarded by position, so this order must match the superclass constructor;
   * swapping two of the Float parameters would still compile but would silently swap their values.
   */
  $AutoValue_Model(
      final Double fileFormat,
      final String name,
      final IconRect icon,
      final Integer numMeshes,
      final List<Mesh> meshes,
      final float[] baseModelProjection,
      final Float maxVectorX,
      final Float maxVectorY,
      final Float maxVectorZ,
      final Float minVectorX,
      final Float minVectorY,
      final Float minVectorZ,
      final Float maxInnerOutline) {
    super(fileFormat, name, icon, numMeshes, meshes, baseModelProjection, maxVectorX, maxVectorY, maxVectorZ, minVectorX, minVectorY, minVectorZ, maxInnerOutline);
  }

  /**
   * Each call returns a new factory, and Gson uses ModelTypeAdapter for Model only once such a
   * factory is registered on the GsonBuilder that creates it.
   */
  public static ModelTypeAdapterFactory typeAdapterFactory() {
    return new ModelTypeAdapterFactory();
  }

  public static final class ModelTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> source) {
      Class<T> rawType = (Class<T>) source.getRawType();
      // Returning null tells Gson that this factory does not handle the requested type, so Gson
      // tries its other factories. isAssignableFrom accepts Model and any subtype, so serializing
      // the concrete AutoValue_Model class also lands here.
      if (!Model.class.isAssignableFrom(rawType)) {
        return null;
      }
      // A new adapter is built for each request, and its constructor pulls the delegate adapters
      // from this same Gson, so any adapters registered there for IconRect or Mesh are the ones
      // used.
      return (TypeAdapter<T>) new ModelTypeAdapter(gson);
    }
  }

  public static final class ModelTypeAdapter extends TypeAdapter<Model> {
    /**
     * The delegate adapters, one per property, are looked up once in the constructor and then
     * reused for every read and write.
     */
    private final TypeAdapter<Double> fileFormatAdapter;
    private final TypeAdapter<String> nameAdapter;
    private final TypeAdapter<IconRect> iconAdapter;
    private final TypeAdapter<Integer> numMeshesAdapter;
    private final TypeAdapter<List<Mesh>> meshesAdapter;
    private final TypeAdapter<float[]> baseModelProjectionAdapter;
    private final TypeAdapter<Float> maxVectorXAdapter;
    private final TypeAdapter<Float> maxVectorYAdapter;
    private final TypeAdapter<Float> maxVectorZAdapter;
    private final TypeAdapter<Float> minVectorXAdapter;
    private final TypeAdapter<Float> minVectorYAdapter;
    private final TypeAdapter<Float> minVectorZAdapter;
    private final TypeAdapter<Float> maxInnerOutlineAdapter;

    public ModelTypeAdapter(Gson gson) {
      this.fileFormatAdapter = gson.getAdapter(Double.class);
      this.nameAdapter = gson.getAdapter(String.class);
      this.iconAdapter = gson.getAdapter(IconRect.class);
      this.numMeshesAdapter = gson.getAdapter(Integer.class);
      // The anonymous TypeToken subclass keeps the Mesh element type, so each list element is
      // converted as a Mesh rather than as a generic JSON map.
      this.meshesAdapter = gson.getAdapter(new TypeToken<List<Mesh>>() {});
      this.baseModelProjectionAdapter = gson.getAdapter(float[].class);
      this.maxVectorXAdapter = gson.getAdapter(Float.class);
      this.maxVectorYAdapter = gson.getAdapter(Float.class);
      this.maxVectorZAdapter = gson.getAdapter(Float.class);
      this.minVectorXAdapter = gson.getAdapter(Float.class);
      this.minVectorYAdapter = gson.getAdapter(Float.class);
      this.minVectorZAdapter = gson.getAdapter(Float.class);
      this.maxInnerOutlineAdapter = gson.getAdapter(Float.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Model object) throws IOException {
      jsonWriter.beginObject();
      // Each property is emitted only when it is non-null, so a null property produces no key at
      // all; read turns a missing key back into null, so the round trip still yields null.
      if (object.fileFormat() != null) {
        jsonWriter.name("fileFormat");
        fileFormatAdapter.write(jsonWriter, object.fileFormat());
      }
      if (object.name() != null) {
        jsonWriter.name("name");
        nameAdapter.write(jsonWriter, object.name());
      }
      if (object.icon() != null) {
        jsonWriter.name("icon");
        iconAdapter.write(jsonWriter, object.icon());
      }
      if (object.numMeshes() != null) {
        jsonWriter.name("numMeshes");
        numMeshesAdapter.write(jsonWriter, object.numMeshes());
      }
      if (object.meshes() != null) {
        jsonWriter.name("meshes");
        meshesAdapter.write(jsonWriter, object.meshes());
      }
      if (object.baseModelProjection() != null) {
        jsonWriter.name("baseModelProjection");
        baseModelProjectionAdapter.write(jsonWriter, object.baseModelProjection());
      }
      if (object.maxVectorX() != null) {
        jsonWriter.name("maxVectorX");
        maxVectorXAdapter.write(jsonWriter, object.maxVectorX());
      }
      if (object.maxVectorY() != null) {
        jsonWriter.name("maxVectorY");
        maxVectorYAdapter.write(jsonWriter, object.maxVectorY());
      }
      if (object.maxVectorZ() != null) {
        jsonWriter.name("maxVectorZ");
        maxVectorZAdapter.write(jsonWriter, object.maxVectorZ());
      }
      if (object.minVectorX() != null) {
        jsonWriter.name("minVectorX");
        minVectorXAdapter.write(jsonWriter, object.minVectorX());
      }
      if (object.minVectorY() != null) {
        jsonWriter.name("minVectorY");
        minVectorYAdapter.write(jsonWriter, object.minVectorY());
      }
      if (object.minVectorZ() != null) {
        jsonWriter.name("minVectorZ");
        minVectorZAdapter.write(jsonWriter, object.minVectorZ());
      }
      if (object.maxInnerOutline() != null) {
        jsonWriter.name("maxInnerOutline");
        maxInnerOutlineAdapter.write(jsonWriter, object.maxInnerOutline());
      }
      jsonWriter.endObject();
    }

    @Override
    public Model read(JsonReader reader) throws IOException {
      // The reader must be positioned at the start of a JSON object; each local starts as null and
      // stays null if its key never appears.
      reader.beginObject();
      Double fileFormat = null;
      String name = null;
      IconRect icon = null;
      Integer numMeshes = null;
      List<Mesh> meshes = null;
      float[] baseModelProjection = null;
      Float maxVectorX = null;
      Float maxVectorY = null;
      Float maxVectorZ = null;
      Float minVectorX = null;
      Float minVectorY = null;
      Float minVectorZ = null;
      Float maxInnerOutline = null;
      // Keys may arrive in any order, and when a key repeats, the later value overwrites the
      // earlier one.
      while (reader.hasNext()) {
        String name_ = reader.nextName();
        // An explicit JSON null is consumed here, so the delegate adapters never see a null token
        // and a property sent as null ends up the same as one left out.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          continue;
        }
        // Each continue inside a case restarts the while loop rather than leaving the switch; only
        // the default case falls through to the loop's end.
        switch (name_) {
          case "fileFormat": {
            fileFormat = fileFormatAdapter.read(reader);
            continue;
          }
          case "name": {
            name = nameAdapter.read(reader);
            continue;
          }
          case "icon": {
            icon = iconAdapter.read(reader);
            continue;
          }
          case "numMeshes": {
            numMeshes = numMeshesAdapter.read(reader);
            continue;
          }
          case "meshes": {
            meshes = meshesAdapter.read(reader);
            continue;
          }
          case "baseModelProjection": {
            baseModelProjection = baseModelProjectionAdapter.read(reader);
            continue;
          }
          case "maxVectorX": {
            maxVectorX = maxVectorXAdapter.read(reader);
            continue;
          }
          case "maxVectorY": {
            maxVectorY = maxVectorYAdapter.read(reader);
            continue;
          }
          case "maxVectorZ": {
            maxVectorZ = maxVectorZAdapter.read(reader);
            continue;
          }
          case "minVectorX": {
            minVectorX = minVectorXAdapter.read(reader);
            continue;
          }
          case "minVectorY": {
            minVectorY = minVectorYAdapter.read(reader);
            continue;
          }
          case "minVectorZ": {
            minVectorZ = minVectorZAdapter.read(reader);
            continue;
          }
          case "maxInnerOutline": {
            maxInnerOutline = maxInnerOutlineAdapter.read(reader);
            continue;
          }
          // An unknown key's whole value is consumed, nested objects and arrays included, so extra
          // fields in the input do not break parsing.
          default: {
            reader.skipValue();
          }
        }
      }
      reader.endObject();
      // No property is required at this point, so any key that was absent or null reaches the
      // constructor as a null argument.
      return new AutoValue_Model(
          fileFormat,
          name,
          icon,
          numMeshes,
          meshes,
          baseModelProjection,
          maxVectorX,
          maxVectorY,
          maxVectorZ,
          minVectorX,
          minVectorY,
          minVectorZ,
          maxInnerOutline);
    }
  }

}
