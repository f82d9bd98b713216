/*
 * Lets IconRect values pass through an Android Parcel by writing the four int properties in a
 * fixed order and reading them back in that same order.
 */
package com.tornelix.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_IconRect extends $AutoValue_IconRect {
  AutoValue_IconRect(
      final int x,
      final int y,
      final int w,
      final int h) {
    super(x, y, w, h);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(x());
    dest.writeInt(y());
    dest.writeInt(w());
    dest.writeInt(h());
  }

  public static final Parcelable.Creator<AutoValue_IconRect> CREATOR = new Parcelable.Creator<AutoValue_IconRect>() {
    @Override
    public AutoValue_IconRect createFromParcel(Parcel in) {
      // Java evaluates these arguments left to right, so the four reads line up with the four
      // writes in writeToParcel.
      return new AutoValue_IconRect(
        in.readInt(),
        in.readInt(),
        in.readInt(),
        in.readInt()
      );
    }

    @Override
    public AutoValue_IconRect[] newArray(int size) {
      return new AutoValue_IconRect[size];
    }
  };

}
