/*
 * Immutable rectangle of four ints (x, y, w, h) behind the IconRect type. Instances come from the
 * nested Builder, which refuses to build until all four values are set, or from a Parcel through
 * CREATOR. writeToParcel and the Parcel constructor move the fields in the same fixed order x, y,
 * w, h. equals and hashCode depend on all four values, so equal rectangles hash alike.
 */
package com.tornelix.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

final class AutoParcel_IconRect extends IconRect {

    private final int x;
    private final int y;
    private final int w;
    private final int h;

    private AutoParcel_IconRect(
            int x,
            int y,
            int w,
            int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    public int x() {
        return x;
    }

    @Override
    public int y() {
        return y;
    }

    @Override
    public int w() {
        return w;
    }

    @Override
    public int h() {
        return h;
    }

    @Override
    public String toString() {
        return "IconRect{"
                + "x=" + x
                + ", y=" + y
                + ", w=" + w
                + ", h=" + h
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any IconRect, not just this class, and compares through the other object's
        // accessors.
        if (o instanceof IconRect) {
            IconRect that = (IconRect) o;
            return (this.x == that.x())
                    && (this.y == that.y())
                    && (this.w == that.w())
                    && (this.h == that.h());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiply-then-xor over the fields in declaration order. For x=y=w=h=0 the steps are 1 →
        // 1000003 → 1000003 → 1000003², and so on. The products overflow int and wrap, which is
        // harmless for a hash.
        int h = 1;
        h *= 1000003;
        h ^= x;
        h *= 1000003;
        h ^= y;
        h *= 1000003;
        h ^= w;
        h *= 1000003;
        // The local h shadows the field, so the field must be named through this.
        h ^= this.h;
        return h;
    }

    /**
     * Android calls this to rebuild an instance from a Parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<AutoParcel_IconRect> CREATOR =
            new Parcelable.Creator<AutoParcel_IconRect>() {
                @Override
                public AutoParcel_IconRect createFromParcel(Parcel in) {
                    return new AutoParcel_IconRect(in);
                }
                @Override
                public AutoParcel_IconRect[] newArray(int size) {
                    return new AutoParcel_IconRect[size];
                }
            };
    
    private AutoParcel_IconRect(Parcel in) {
        // Reads the four values in the same order writeToParcel wrote them. readValue returns a
        // boxed Integer and the cast unboxes it, so a null at any position throws
        // NullPointerException.
        this(
                (int) in.readValue(CL),
                (int) in.readValue(CL),
                (int) in.readValue(CL),
                (int) in.readValue(CL));
    }
    
    /**
     * Declared after CREATOR, but it is only read when createFromParcel runs, which is after class
     * initialization has finished.
     */
    private static final ClassLoader CL = AutoParcel_IconRect.class.getClassLoader();
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor; swapping two lines would swap
        // the values on the way back.
        dest.writeValue(x);
        dest.writeValue(y);
        dest.writeValue(w);
        dest.writeValue(h);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public IconRect.Builder toBuilder() {
        return new AutoParcel_IconRect.Builder(this);
    }

    static final class Builder extends IconRect.Builder {
        private int x;
        private int y;
        private int w;
        private int h;
        /**
         * Bit i records that property i was set: 0=x, 1=y, 2=w, 3=h. build checks this.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        /**
         * Goes through the setters so that all four bits get marked.
         */
        Builder(IconRect source) {
            x(source.x());
            y(source.y());
            w(source.w());
            h(source.h());
        }

        @Override
        public IconRect.Builder x(int x) {
            this.x = x;
            set$.set(0);
            return this;
        }

        @Override
        public IconRect.Builder y(int y) {
            this.y = y;
            set$.set(1);
            return this;
        }

        @Override
        public IconRect.Builder w(int w) {
            this.w = w;
            set$.set(2);
            return this;
        }

        @Override
        public IconRect.Builder h(int h) {
            this.h = h;
            set$.set(3);
            return this;
        }

        @Override
        public IconRect build() {
            // Example: with only x and w set, the cardinality is 2, and the message reads "Missing
            // required properties: y h".
            if (set$.cardinality() < 4) {
                String[] propertyNames = {"x", "y", "w", "h"};
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            IconRect result = new AutoParcel_IconRect(
                    x,
                    y,
                    w,
                    h);
            return result;
        }
    }

}
