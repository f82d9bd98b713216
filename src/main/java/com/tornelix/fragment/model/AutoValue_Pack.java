/*
 * Sends the Pack value through an Android Parcel by writing its fourteen properties in a fixed
 * order and reading them back in the same order. writeToParcel writes identifier first as a bare
 * string. Each later property gets an int flag, 0 when a value follows and 1 when it is null, and
 * then the value itself. CREATOR follows the same sequence, so any property that is added, removed
 * or moved must change both sides at the same position.
 */
package com.tornelix.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

final class AutoValue_Pack extends $AutoValue_Pack {
    /**
     * The constructor arguments below are evaluated left to right, so each flag int is read just
     * before the value it guards, in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<AutoValue_Pack> CREATOR = new Parcelable.Creator<AutoValue_Pack>() {
        @Override public AutoValue_Pack createFromParcel(Parcel in) {
            // This class's own loader goes to readArrayList so that list elements stored by
            // writeList, such as Model and Pack objects, can be resolved when read back.
            ClassLoader cl = AutoValue_Pack.class.getClassLoader();
            return new AutoValue_Pack(
                in.readString(),
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? (Double) in.readSerializable() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? (Boolean) in.readSerializable() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? in.readString() : null,
                in.readInt() == 0 ? in.readArrayList(cl) : null,
                in.readInt() == 0 ? in.readArrayList(cl) : null,
                in.readInt() == 0 ? in.readArrayList(cl) : null
            );
        }

        @Override public AutoValue_Pack[] newArray(int size) {
            return new AutoValue_Pack[size];
        }
    };

    /**
     * Passes all fourteen values unchanged to the superclass constructor.
     */
    AutoValue_Pack(String identifier, String title, String nickname, String subtitle, String description, Double priceNumber, String price, Boolean installed, String state, String modelNameFormat, String bundleUrl, List<String> images, List<Model> models, List<Pack> subpackages) {
        super(identifier, title, nickname, subtitle, description, priceNumber, price, installed, state, modelNameFormat, bundleUrl, images, models, subpackages);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        // identifier has no null flag, so it is written directly and read back with a plain
        // readString.
        dest.writeString(identifier());
        // A title of "Pack A" writes 0 and then "Pack A". A null title writes only 1, and the
        // reader sees the nonzero flag, skips readString and passes null.
        if (title() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(title());
        }
        if (nickname() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(nickname());
        }
        if (subtitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(subtitle());
        }
        if (description() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(description());
        }
        if (priceNumber() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            // Double and Boolean are boxed types, so they go through writeSerializable and are
            // cast back on read.
            dest.writeSerializable(priceNumber());
        }
        if (price() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(price());
        }
        if (installed() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeSerializable(installed());
        }
        if (state() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(state());
        }
        if (modelNameFormat() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(modelNameFormat());
        }
        if (bundleUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(bundleUrl());
        }
        if (images() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            // writeList stores each element by its own type, which is why the reader needs a class
            // loader to rebuild these lists.
            dest.writeList(images());
        }
        if (models() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeList(models());
        }
        if (subpackages() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeList(subpackages());
        }
    }
}
