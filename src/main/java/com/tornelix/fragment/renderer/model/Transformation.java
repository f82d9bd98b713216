/*
 * Declares the abstract value of a 2D transform: a translation point, a rotation and a scale.
 * builder() returns a builder preset to the identity transform.
 */
package com.tornelix.fragment.renderer.model;

import android.graphics.PointF;

public abstract class Transformation {


    public abstract PointF translation();

    public abstract float rotation();

    public abstract float scale();

    public static Builder builder() {
        // Presetting all three values means build() succeeds unless a caller later passes a null
        // translation.
        return new $AutoValue_Transformation.Builder()
                .translation(new PointF(0, 0))
                .rotation(0)
                .scale(1);
    }

    public static abstract class Builder {

        public abstract Builder translation(PointF value);

        public abstract Builder rotation(float value);

        public abstract Builder scale(float value);

        public abstract Transformation build();

    }

}
