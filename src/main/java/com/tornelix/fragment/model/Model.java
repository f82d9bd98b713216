/*
 * Describes a 3D model that is parsed from JSON with the shared Gson instance and drawn by
 * rendering each of its meshes in list order with one GL program. newInstance parses the input and
 * then replaces whatever name the JSON held with the caller's modelName. builder() supplies zero
 * or empty defaults for every property.
 */
package com.tornelix.fragment.model;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;
import com.google.gson.TypeAdapterFactory;
import com.tornelix.fragment.model.helper.GsonHelper;
import com.tornelix.glcommon.GlProgram;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * This class stores all data of a 3D model.
 */
@AutoValue public abstract class Model implements Parcelable {

  public static TypeAdapterFactory typeAdapterFactory() {
    return AutoValue_Model.typeAdapterFactory();
  }

  /**
   * Loads a new model by name. Provided InputStream should be closed by the caller.
   *
   * @param inputStream the input stream containing the model as json.
   */
  public static Model newInstance(String modelName, InputStream inputStream) {
    // InputStreamReader uses the platform default charset, and neither the reader nor the stream
    // is closed here.
    return newInstance(modelName, new InputStreamReader(inputStream));
  }

  public static Model newInstance(String modelName, Reader reader) {
    // On an empty reader Gson returns null, and the next line then throws NullPointerException.
    Model model = GsonHelper.GSON.fromJson(reader, Model.class);
    // Any name read from the JSON is discarded in favour of modelName.
    model = model.toBuilder().name(modelName).build();
    return model;
  }

  @Nullable public abstract Double fileFormat();

  @Nullable public abstract String name();

  @Nullable public abstract IconRect icon();

  @Nullable public abstract Integer numMeshes();

  @Nullable public abstract List<Mesh> meshes();

  /**
   * builder() fills this with a new array of 16 zeros.
   */
  @Nullable public abstract float[] baseModelProjection();

  @Nullable public abstract Float maxVectorX();

  @Nullable public abstract Float maxVectorY();

  @Nullable public abstract Float maxVectorZ();

  @Nullable public abstract Float minVectorX();

  @Nullable public abstract Float minVectorY();

  @Nullable public abstract Float minVectorZ();

  @Nullable public abstract Float maxInnerOutline();

  /**
   * Draws nothing when meshes is null. Otherwise each mesh binds its buffers and draws with the
   * same program, in list order.
   */
  public void render(GlProgram program) {
    if (meshes() != null) {
      for (Mesh mesh : meshes()) {
        mesh.render(program);
      }
    }
  }

  /**
   * Every property gets a default, so a builder can be built without setting any of them. The
   * defaults are a 0.0 format, an empty name, 0 meshes, a new empty list, zeroed bounds and a zero
   * maxInnerOutline.
   */
  public static Builder builder() {
    return new $$AutoValue_Model.Builder().fileFormat(0.0)
        .name("")
        .icon(IconRect.builder().build())
        .numMeshes(0)
        .meshes(new ArrayList<>())
        .baseModelProjection(new float[16])
        .maxVectorX(0.0f)
        .maxVectorY(0.0f)
        .maxVectorZ(0.0f)
        .minVectorX(0.0f)
        .minVectorY(0.0f)
        .minVectorZ(0.0f)
        .maxInnerOutline(0.0f);
  }

  /**
   * Starts from this model's current values, which is how newInstance swaps in the name while
   * keeping everything else parsed.
   */
  public Builder toBuilder() {
    return new $$AutoValue_Model.Builder(this);
  }

  @AutoValue.Builder public abstract static class Builder {

    public abstract Builder fileFormat(Double fileFormat);

    public abstract Builder name(String name);

    public abstract Builder icon(IconRect icon);

    public abstract Builder numMeshes(Integer numMeshes);

    public abstract Builder meshes(List<Mesh> meshes);

    public abstract Builder baseModelProjection(float[] baseProjection);

    public abstract Builder maxVectorX(Float maxVectorX);

    public abstract Builder maxVectorY(Float maxVectorY);

    public abstract Builder maxVectorZ(Float maxVectorZ);

    public abstract Builder minVectorX(Float minVectorX);

    public abstract Builder minVectorY(Float minVectorY);

    public abstract Builder minVectorZ(Float minVectorZ);

    public abstract Builder maxInnerOutline(Float maxInnerOutline);

    public abstract Model build();
  }
}
