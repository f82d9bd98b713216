/*
 * Immutable 3D model description with thirteen properties, behind the Model type. Five reference
 * properties (fileFormat, name, icon, meshes, baseModelProjection) may be null and are optional in
 * the Builder. The eight primitive properties must each be set before build succeeds. The float
 * array is cloned when it enters the Builder and again each time the accessor is called.
 * writeToParcel and the Parcel constructor move all thirteen values in one shared order. equals
 * and hashCode compare floats by their bit patterns and the array by its contents.
 */
package com.tornelix.fragment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import javax.annotation.Nullable;

final class AutoParcel_Model extends Model {

    /**
     * Boxed so that an absent value can be stored as null.
     */
    private final Double fileFormat;
    private final String name;
    private final IconRect icon;
    /**
     * Stored apart from meshes; nothing here checks it against meshes.size().
     */
    private final int numMeshes;
    /**
     * The list reference is stored and returned exactly as received, with no copy in this class.
     */
    private final List<Mesh> meshes;
    /**
     * Kept private; the accessor hands out clones, so callers cannot change it through the model.
     */
    private final float[] baseModelProjection;
    private final float maxVectorX;
    private final float maxVectorY;
    private final float maxVectorZ;
    private final float minVectorX;
    private final float minVectorY;
    private final float minVectorZ;
    private final float maxInnerOutline;

    private AutoParcel_Model(
            Double fileFormat,
            String name,
            IconRect icon,
            int numMeshes,
            List<Mesh> meshes,
            float[] baseModelProjection,
            float maxVectorX,
            float maxVectorY,
            float maxVectorZ,
            float minVectorX,
            float minVectorY,
            float minVectorZ,
            float maxInnerOutline) {
        this.fileFormat = fileFormat;
        this.name = name;
        this.icon = icon;
        this.numMeshes = numMeshes;
        this.meshes = meshes;
        this.baseModelProjection = baseModelProjection;
        this.maxVectorX = maxVectorX;
        this.maxVectorY = maxVectorY;
        this.maxVectorZ = maxVectorZ;
        this.minVectorX = minVectorX;
        this.minVectorY = minVectorY;
        this.minVectorZ = minVectorZ;
        this.maxInnerOutline = maxInnerOutline;
    }

    @Nullable
    @Override
    public Double fileFormat() {
        return fileFormat;
    }

    @Nullable
    @Override
    public String name() {
        return name;
    }

    @Nullable
    @Override
    public IconRect icon() {
        return icon;
    }

    @Override
    public int numMeshes() {
        return numMeshes;
    }

    @Nullable
    @Override
    public List<Mesh> meshes() {
        return meshes;
    }

    @Nullable
    @Override
    public float[] baseModelProjection() {
        // Returns a new array on each call, so two calls are never the same object; a null array
        // stays null.
        return baseModelProjection == null ? null : baseModelProjection.clone();
    }

    @Override
    public float maxVectorX() {
        return maxVectorX;
    }

    @Override
    public float maxVectorY() {
        return maxVectorY;
    }

    @Override
    public float maxVectorZ() {
        return maxVectorZ;
    }

    @Override
    public float minVectorX() {
        return minVectorX;
    }

    @Override
    public float minVectorY() {
        return minVectorY;
    }

    @Override
    public float minVectorZ() {
        return minVectorZ;
    }

    @Override
    public float maxInnerOutline() {
        return maxInnerOutline;
    }

    @Override
    public String toString() {
        return "Model{"
                + "fileFormat=" + fileFormat
                + ", name=" + name
                + ", icon=" + icon
                + ", numMeshes=" + numMeshes
                + ", meshes=" + meshes
                + ", baseModelProjection=" + Arrays.toString(baseModelProjection)
                + ", maxVectorX=" + maxVectorX
                + ", maxVectorY=" + maxVectorY
                + ", maxVectorZ=" + maxVectorZ
                + ", minVectorX=" + minVectorX
                + ", minVectorY=" + minVectorY
                + ", minVectorZ=" + minVectorZ
                + ", maxInnerOutline=" + maxInnerOutline
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Model) {
            Model that = (Model) o;
            // Reference properties are compared null-safely. For the array, the other object's
            // field is read directly when it is this class, which skips the clone its accessor
            // would make; otherwise the accessor is used.
            return (this.fileFormat == null ? that.fileFormat() == null : this.fileFormat.equals(that.fileFormat()))
                    && (this.name == null ? that.name() == null : this.name.equals(that.name()))
                    && (this.icon == null ? that.icon() == null : this.icon.equals(that.icon()))
                    && (this.numMeshes == that.numMeshes())
                    && (this.meshes == null ? that.meshes() == null : this.meshes.equals(that.meshes()))
                    && Arrays.equals(this.baseModelProjection, (that instanceof AutoParcel_Model) ? ((AutoParcel_Model) that).baseModelProjection : that.baseModelProjection())
                    && Float.floatToIntBits(this.maxVectorX) == Float.floatToIntBits(that.maxVectorX())
                    && Float.floatToIntBits(this.maxVectorY) == Float.floatToIntBits(that.maxVectorY())
                    && Float.floatToIntBits(this.maxVectorZ) == Float.floatToIntBits(that.maxVectorZ())
                    && Float.floatToIntBits(this.minVectorX) == Float.floatToIntBits(that.minVectorX())
                    && Float.floatToIntBits(this.minVectorY) == Float.floatToIntBits(that.minVectorY())
                    && Float.floatToIntBits(this.minVectorZ) == Float.floatToIntBits(that.minVectorZ())
                    && Float.floatToIntBits(this.maxInnerOutline) == Float.floatToIntBits(that.maxInnerOutline());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same multiply-then-xor scheme over all thirteen properties in declaration order. A null
        // reference adds 0, and Arrays.hashCode also gives 0 for a null array. An empty array
        // gives 1, so null and empty arrays hash differently, as equals treats them.
        int h = 1;
        h *= 1000003;
        h ^= (fileFormat == null) ? 0 : this.fileFormat.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : this.name.hashCode();
        h *= 1000003;
        h ^= (icon == null) ? 0 : this.icon.hashCode();
        h *= 1000003;
        h ^= numMeshes;
        h *= 1000003;
        h ^= (meshes == null) ? 0 : this.meshes.hashCode();
        h *= 1000003;
        h ^= Arrays.hashCode(this.baseModelProjection);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.maxVectorX);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.maxVectorY);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.maxVectorZ);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.minVectorX);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.minVectorY);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.minVectorZ);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.maxInnerOutline);
        return h;
    }

    public static final Parcelable.Creator<AutoParcel_Model> CREATOR =
            new Parcelable.Creator<AutoParcel_Model>() {
                @Override
                public AutoParcel_Model createFromParcel(Parcel in) {
                    return new AutoParcel_Model(in);
                }
                @Override
                public AutoParcel_Model[] newArray(int size) {
                    return new AutoParcel_Model[size];
                }
            };
    
    private AutoParcel_Model(Parcel in) {
        // Reads the thirteen values in exactly the order writeToParcel wrote them. The nullable
        // properties come back as null when null was written. The (int) and (float) casts unbox,
        // so a null in those positions throws NullPointerException. The icon was written as a
        // Parcelable and is rebuilt here through its own CREATOR.
        this(
                (Double) in.readValue(CL),
                (String) in.readValue(CL),
                (IconRect) in.readValue(CL),
                (int) in.readValue(CL),
                (List<Mesh>) in.readValue(CL),
                (float[]) in.readValue(CL),
                (float) in.readValue(CL),
                (float) in.readValue(CL),
                (float) in.readValue(CL),
                (float) in.readValue(CL),
                (float) in.readValue(CL),
                (float) in.readValue(CL),
                (float) in.readValue(CL));
    }
    
    /**
     * Used by readValue to load the classes of parcelled values such as the icon; as in CREATOR's
     * case, it is ready before any read runs.
     */
    private static final ClassLoader CL = AutoParcel_Model.class.getClassLoader();
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor. Inserting or moving one line
        // would shift every value read after it.
        dest.writeValue(fileFormat);
        dest.writeValue(name);
        dest.writeValue(icon);
        dest.writeValue(numMeshes);
        dest.writeValue(meshes);
        // The array is written as it is; the parcel itself becomes the copy seen by the reader.
        dest.writeValue(baseModelProjection);
        dest.writeValue(maxVectorX);
        dest.writeValue(maxVectorY);
        dest.writeValue(maxVectorZ);
        dest.writeValue(minVectorX);
        dest.writeValue(minVectorY);
        dest.writeValue(minVectorZ);
        dest.writeValue(maxInnerOutline);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Model.Builder toBuilder() {
        return new AutoParcel_Model.Builder(this);
    }

    /**
     * Reference properties default to null and are never checked; only the eight primitives are
     * tracked in set$.
     */
    static final class Builder extends Model.Builder {
        private Double fileFormat;
        private String name;
        private IconRect icon;
        private int numMeshes;
        private List<Mesh> meshes;
        private float[] baseModelProjection;
        private float maxVectorX;
        private float maxVectorY;
        private float maxVectorZ;
        private float minVectorX;
        private float minVectorY;
        private float minVectorZ;
        private float maxInnerOutline;
        /**
         * Bit layout: 0=numMeshes, 1-3=maxVectorX..Z, 4-6=minVectorX..Z, 7=maxInnerOutline. This
         * matches the propertyNames order in build.
         */
        private final BitSet set$ = new BitSet();

        Builder() {
        }

        /**
         * Copies through the setters, so all eight bits end up marked. The array is cloned twice,
         * once by the source accessor and once by the setter.
         */
        Builder(Model source) {
            fileFormat(source.fileFormat());
            name(source.name());
            icon(source.icon());
            numMeshes(source.numMeshes());
            meshes(source.meshes());
            baseModelProjection(source.baseModelProjection());
            maxVectorX(source.maxVectorX());
            maxVectorY(source.maxVectorY());
            maxVectorZ(source.maxVectorZ());
            minVectorX(source.minVectorX());
            minVectorY(source.minVectorY());
            minVectorZ(source.minVectorZ());
            maxInnerOutline(source.maxInnerOutline());
        }

        @Override
        public Model.Builder fileFormat(Double fileFormat) {
            this.fileFormat = fileFormat;
            return this;
        }

        @Override
        public Model.Builder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public Model.Builder icon(IconRect icon) {
            this.icon = icon;
            return this;
        }

        @Override
        public Model.Builder numMeshes(int numMeshes) {
            this.numMeshes = numMeshes;
            set$.set(0);
            return this;
        }

        @Override
        public Model.Builder meshes(List<Mesh> meshes) {
            this.meshes = meshes;
            return this;
        }

        @Override
        public Model.Builder baseModelProjection(float[] baseModelProjection) {
            // Cloning here means later changes to the caller's array do not reach the builder or
            // any model built from it.
            this.baseModelProjection = baseModelProjection == null ? null : baseModelProjection.clone();
            return this;
        }

        @Override
        public Model.Builder maxVectorX(float maxVectorX) {
            this.maxVectorX = maxVectorX;
            set$.set(1);
            return this;
        }

        @Override
        public Model.Builder maxVectorY(float maxVectorY) {
            this.maxVectorY = maxVectorY;
            set$.set(2);
            return this;
        }

        @Override
        public Model.Builder maxVectorZ(float maxVectorZ) {
            this.maxVectorZ = maxVectorZ;
            set$.set(3);
            return this;
        }

        @Override
        public Model.Builder minVectorX(float minVectorX) {
            this.minVectorX = minVectorX;
            set$.set(4);
            return this;
        }

        @Override
        public Model.Builder minVectorY(float minVectorY) {
            this.minVectorY = minVectorY;
            set$.set(5);
            return this;
        }

        @Override
        public Model.Builder minVectorZ(float minVectorZ) {
            this.minVectorZ = minVectorZ;
            set$.set(6);
            return this;
        }

        @Override
        public Model.Builder maxInnerOutline(float maxInnerOutline) {
            this.maxInnerOutline = maxInnerOutline;
            set$.set(7);
            return this;
        }

        @Override
        public Model build() {
            // Example: with numMeshes and the three max values set, the cardinality is 4, and the
            // message lists " minVectorX minVectorY minVectorZ maxInnerOutline".
            if (set$.cardinality() < 8) {
                String[] propertyNames = {
                        "numMeshes",
                        "maxVectorX",
                        "maxVectorY",
                        "maxVectorZ",
                        "minVectorX",
                        "minVectorY",
                        "minVectorZ",
                        "maxInnerOutline"
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    if (!set$.get(i)) {
                        missing.append(' ').append(propertyNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The builder's array is passed on without another clone. A later baseModelProjection
            // call on this builder stores a new clone rather than editing this one, so models
            // already built stay unchanged.
            Model result = new AutoParcel_Model(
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
            return result;
        }
    }

}
