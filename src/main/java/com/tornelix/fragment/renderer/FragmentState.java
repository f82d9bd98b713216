/*
 * Holds one set of render settings: a touch flag, position, rotation and scale for the fragment
 * and for the blend layer, a blend color, ten effect intensities and a Model. The type exposes
 * only getters, and every value goes in through Builder. Builder's build() passes the fields to
 * AutoParcel_FragmentState, the subclass that implements the accessors. builder() starts from
 * default values and toBuilder() starts from an existing state, so a change is made by copying
 * into a Builder, setting the fields that differ and building a new instance.
 */
package com.tornelix.fragment.renderer;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcelable;

import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.util.AutoGson;

@AutoGson
public abstract class FragmentState implements Parcelable {

    /**
     * Each accessor is abstract and answered by the object build() creates. Adding a property
     * therefore needs a new accessor here, a Builder field with setter and getter, a line in both
     * toBuilder() and builder(), and a matching argument in build().
     */
    public abstract boolean fastTouch();

    public abstract PointF fragmentTranslation();

    public abstract float fragmentRotation();

    public abstract float fragmentScale();

    public abstract PointF blendTranslation();

    public abstract float blendRotation();

    public abstract float blendScale();

    public abstract int blendColor();

    public abstract float blurIntensity();

    public abstract float additiveIntensity();

    public abstract float contrastIntensity();

    public abstract float brightnessIntensity();

    public abstract float differenceIntensity();

    public abstract float alphaIntensity();

    public abstract float saturationIntensity();

    public abstract float redBlueIntensity();

    public abstract float outlineIntensity();

    public abstract float glowIntensity();

    public abstract Model model();

    /**
     * Copies every accessor's current value into a fresh Builder, so a caller can change one
     * property and keep the rest. For example, state.toBuilder().glowIntensity(0.5f).build() gives
     * a state with the same eighteen other values and glow at 0.5. The PointF and Model values go
     * in as the references the accessors return.
     */
    public Builder toBuilder() {
        return new Builder()
                .fastTouch(fastTouch())
                .fragmentTranslation(fragmentTranslation())
                .fragmentRotation(fragmentRotation())
                .fragmentScale(fragmentScale())
                .blendTranslation(blendTranslation())
                .blendRotation(blendRotation())
                .blendScale(blendScale())
                .blendColor(blendColor())
                .blurIntensity(blurIntensity())
                .additiveIntensity(additiveIntensity())
                .contrastIntensity(contrastIntensity())
                .brightnessIntensity(brightnessIntensity())
                .differenceIntensity(differenceIntensity())
                .alphaIntensity(alphaIntensity())
                .saturationIntensity(saturationIntensity())
                .redBlueIntensity(redBlueIntensity())
                .outlineIntensity(outlineIntensity())
                .glowIntensity(glowIntensity())
                .model(model());
    }

    /**
     * Same as builder().build(): a state holding only the defaults set in builder().
     */
    public static FragmentState create() {
        return FragmentState.builder().build();
    }

    /**
     * Defaults are: touch flag off, no translation, no rotation, fragment scale 1, blend scale 2,
     * white blend color, every intensity 0, and a Model from Model.builder().build(). Each call
     * creates new PointF objects and calls Model.builder().build() again, so two builders never
     * share the default points.
     */
    public static Builder builder() {
        return new Builder()
                .fastTouch(false)
                .fragmentTranslation(new PointF(0, 0))
                .fragmentRotation(0)
                .fragmentScale(1)
                .blendTranslation(new PointF(0, 0))
                .blendRotation(0)
                .blendScale(2)
                .blendColor(Color.WHITE)
                .blurIntensity(0)
                .additiveIntensity(0)
                .contrastIntensity(0)
                .brightnessIntensity(0)
                .differenceIntensity(0)
                .alphaIntensity(0)
                .saturationIntensity(0)
                .redBlueIntensity(0)
                .outlineIntensity(0)
                .glowIntensity(0)
                .model(com.tornelix.fragment.model.Model.builder().build());
    }

    /**
     * A Builder made with new Builder() instead of builder() starts from Java field defaults:
     * false, 0, a blend color of 0, and null for both PointF fields and the model. build() passes
     * those values on unchanged.
     */
    public static class Builder {
        private boolean fastTouch;
        private PointF fragmentTranslation;
        private float fragmentRotation;
        private float fragmentScale;
        private PointF blendTranslation;
        private float blendRotation;
        private float blendScale;
        /**
         * Held as a packed ARGB int, the form Color.WHITE takes in builder().
         */
        private int blendColor;
        private float blurIntensity;
        private float additiveIntensity;
        private float contrastIntensity;
        private float brightnessIntensity;
        private float differenceIntensity;
        private float alphaIntensity;
        private float saturationIntensity;
        private float redBlueIntensity;
        private float outlineIntensity;
        private float glowIntensity;
        private com.tornelix.fragment.model.Model model;

        public Builder fastTouch(boolean fastTouch) {
            this.fastTouch = fastTouch;
            return this;
        }

        /**
         * Each getter reads the value currently held, so a setting can be derived from itself
         * before build(). For example, b.fragmentScale(b.fragmentScale() * 2) turns the default 1
         * into 2.
         */
        public boolean fastTouch() {
            return fastTouch;
        }

        /**
         * The PointF is stored as passed, not copied, so changing that PointF afterwards also
         * changes what this Builder hands to build().
         */
        public Builder fragmentTranslation(PointF fragmentTranslation) {
            this.fragmentTranslation = fragmentTranslation;
            return this;
        }

        public PointF fragmentTranslation() {
            return fragmentTranslation;
        }

        public Builder fragmentRotation(float fragmentRotation) {
            this.fragmentRotation = fragmentRotation;
            return this;
        }

        public float fragmentRotation() {
            return fragmentRotation;
        }

        public Builder fragmentScale(float fragmentScale) {
            this.fragmentScale = fragmentScale;
            return this;
        }

        public float fragmentScale() {
            return fragmentScale;
        }

        public Builder blendTranslation(PointF blendTranslation) {
            this.blendTranslation = blendTranslation;
            return this;
        }

        public PointF blendTranslation() {
            return blendTranslation;
        }

        public Builder blendRotation(float blendRotation) {
            this.blendRotation = blendRotation;
            return this;
        }

        public float blendRotation() {
            return blendRotation;
        }

        public Builder blendScale(float blendScale) {
            this.blendScale = blendScale;
            return this;
        }

        public float blendScale() {
            return blendScale;
        }

        public Builder blendColor(int blendColor) {
            this.blendColor = blendColor;
            return this;
        }

        public int blendColor() {
            return blendColor;
        }

        public Builder blurIntensity(float blurIntensity) {
            this.blurIntensity = blurIntensity;
            return this;
        }

        public float blurIntensity() {
            return blurIntensity;
        }

        public Builder additiveIntensity(float additiveIntensity) {
            this.additiveIntensity = additiveIntensity;
            return this;
        }

        public float additiveIntensity() {
            return additiveIntensity;
        }

        public Builder contrastIntensity(float contrastIntensity) {
            this.contrastIntensity = contrastIntensity;
            return this;
        }

        public float contrastIntensity() {
            return contrastIntensity;
        }

        public Builder brightnessIntensity(float brightnessIntensity) {
            this.brightnessIntensity = brightnessIntensity;
            return this;
        }

        public float brightnessIntensity() {
            return brightnessIntensity;
        }

        public Builder differenceIntensity(float differenceIntensity) {
            this.differenceIntensity = differenceIntensity;
            return this;
        }

        public float differenceIntensity() {
            return differenceIntensity;
        }

        public Builder alphaIntensity(float alphaIntensity) {
            this.alphaIntensity = alphaIntensity;
            return this;
        }

        public float alphaIntensity() {
            return alphaIntensity;
        }

        public Builder saturationIntensity(float saturationIntensity) {
            this.saturationIntensity = saturationIntensity;
            return this;
        }

        public float saturationIntensity() {
            return saturationIntensity;
        }

        public Builder redBlueIntensity(float redBlueIntensity) {
            this.redBlueIntensity = redBlueIntensity;
            return this;
        }

        public float redBlueIntensity() {
            return redBlueIntensity;
        }

        public Builder outlineIntensity(float outlineIntensity) {
            this.outlineIntensity = outlineIntensity;
            return this;
        }

        public float outlineIntensity() {
            return outlineIntensity;
        }

        public Builder glowIntensity(float glowIntensity) {
            this.glowIntensity = glowIntensity;
            return this;
        }

        public float glowIntensity() {
            return glowIntensity;
        }

        public Builder model(com.tornelix.fragment.model.Model model) {
            this.model = model;
            return this;
        }

        public com.tornelix.fragment.model.Model model() {
            return model;
        }

        /**
         * Arguments reach the AutoParcel_FragmentState constructor by position, so their order has
         * to match that constructor's parameter list. The fragment and blend values share types,
         * so a swapped pair would still compile. No value is checked here.
         */
        public FragmentState build() {
            return new AutoParcel_FragmentState(
                    fastTouch,
                    fragmentTranslation,
                    fragmentRotation,
                    fragmentScale,
                    blendTranslation,
                    blendRotation,
                    blendScale,
                    blendColor,
                    blurIntensity,
                    additiveIntensity,
                    contrastIntensity,
                    brightnessIntensity,
                    differenceIntensity,
                    alphaIntensity,
                    saturationIntensity,
                    redBlueIntensity,
                    outlineIntensity,
                    glowIntensity,
                    model);
        }
    }

}
