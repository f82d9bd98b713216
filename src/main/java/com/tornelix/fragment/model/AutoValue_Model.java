/*
 * Lets Model values pass through an Android Parcel. For each of the thirteen properties in
 * declaration order, writeToParcel writes an int flag, 1 for null and 0 for present, followed by
 * the value when it is present. CREATOR reads the same flags and values back in the same order and
 * rebuilds the object. The two sides must stay in step field by field, or every later value is
 * misread.
 */
package com.tornelix.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_Model extends $AutoValue_Model {
  AutoValue_Model(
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

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // For example, a null fileFormat writes only the flag 1, while 2.0 writes the flag 0 followed
    // by the Double as a Serializable.
    if (fileFormat() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(fileFormat());
    }
    if (name() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeString(name());
    }
    if (icon() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      // writeParcelable records the icon's concrete class, so on reading, that class's CREATOR
      // rebuilds it.
      dest.writeParcelable(icon(), 0);
    }
    if (numMeshes() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(numMeshes());
    }
    if (meshes() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      // writeList writes each Mesh element with writeValue, so reading it back needs a class
      // loader that can find the element classes.
      dest.writeList(meshes());
    }
    if (baseModelProjection() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      // writeValue tags the float array with its type, which lets readValue return a float[]
      // again.
      dest.writeValue(baseModelProjection());
    }
    if (maxVectorX() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(maxVectorX());
    }
    if (maxVectorY() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(maxVectorY());
    }
    if (maxVectorZ() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(maxVectorZ());
    }
    if (minVectorX() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(minVectorX());
    }
    if (minVectorY() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(minVectorY());
    }
    if (minVectorZ() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(minVectorZ());
    }
    if (maxInnerOutline() == null) {
      dest.writeInt(1);
    } else {
      dest.writeInt(0);
      dest.writeSerializable(maxInnerOutline());
    }
  }

  public static final Parcelable.Creator<AutoValue_Model> CREATOR = new Parcelable.Creator<AutoValue_Model>() {
    @Override
    public AutoValue_Model createFromParcel(Parcel in) {
      // This class's loader resolves the icon, mesh and tagged-value classes while reading.
      ClassLoader cl = AutoValue_Model.class.getClassLoader();
      // Each readInt consumes a field's null flag just before that field's value, mirroring
      // writeToParcel. readArrayList returns a plain ArrayList, which is passed as the List<Mesh>
      // argument without checking its elements.
      return new AutoValue_Model(
        in.readInt() == 0 ? (Double) in.readSerializable() : null,
        in.readInt() == 0 ? in.readString() : null,
        in.readInt() == 0 ? (IconRect) in.readParcelable(cl) : null,
        in.readInt() == 0 ? (Integer) in.readSerializable() : null,
        in.readInt() == 0 ? in.readArrayList(cl) : null,
        in.readInt() == 0 ? (float[]) in.readValue(cl) : null,
        in.readInt() == 0 ? (Float) in.readSerializable() : null,
        in.readInt() == 0 ? (Float) in.readSerializable() : null,
        in.readInt() == 0 ? (Float) in.readSerializable() : null,
        in.readInt() == 0 ? (Float) in.readSerializable() : null,
        in.readInt() == 0 ? (Float) in.readSerializable() : null,
        in.readInt() == 0 ? (Float) in.readSerializable() : null,
        in.readInt() == 0 ? (Float) in.readSerializable() : null
      );
    }

    @Override
    public AutoValue_Model[] newArray(int size) {
      return new AutoValue_Model[size];
    }
  };

}
