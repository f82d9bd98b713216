/*
 * A mutable, Parcelable snapshot of the renderer's settings: a model reference, a blend colour,
 * separate translation/rotation/scale for the fragment and the blend layer, a fastTouch flag and a
 * set of effect intensity values. The no-argument constructor sets identity transforms. The copy
 * constructor gives an independent copy of the two points. writeToParcel and the private Parcel
 * constructor serialize every field in one fixed order, and CREATOR exposes that Parcel
 * constructor to the framework.
 */
package com.tornelix.fragment.renderer.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.tornelix.fragment.model.Model;

public final class FragmentState implements Parcelable {

    public Model model;
    public int blendColor;

    public float fragmentScale;
    public PointF fragmentTranslation;
    public float fragmentRotation;

    public float blendScale;
    public PointF blendTranslation;
    public float blendRotation;

    public boolean fastTouch;
    public float blurIntensity;
    public float differenceIntensity;
    public float additiveIntensity;
    public float alphaIntensity;
    public float contrastIntensity;
    public float brightnessIntensity;
    public float saturationIntensity;
    public float redBlueIntensity;
    public float outlineIntensity;
    public float glowIntensity;

    /**
     * Scales start at 1 and translations at the origin. Rotations, intensities, blendColor and
     * fastTouch keep Java defaults of zero or false, and model stays null.
     */
    public FragmentState() {
        fragmentTranslation = new PointF(0F, 0F);
        fragmentScale = 1F;
        blendTranslation = new PointF(0F, 0F);
        blendScale = 1F;
    }

    /**
     * Requires both translation points of the source to be non-null. New PointF objects are made
     * so that moving the copy leaves the source untouched, but model is shared by reference.
     */
    public FragmentState(FragmentState from) {
        this.fastTouch = from.fastTouch;
        this.fragmentTranslation = new PointF(from.fragmentTranslation.x, from.fragmentTranslation.y);
        this.fragmentRotation = from.fragmentRotation;
        this.fragmentScale = from.fragmentScale;

        this.blendTranslation = new PointF(from.blendTranslation.x, from.blendTranslation.y);
        this.blendRotation = from.blendRotation;
        this.blendScale = from.blendScale;
        this.blendColor = from.blendColor;

        this.blurIntensity = from.blurIntensity;
        this.additiveIntensity = from.additiveIntensity;
        this.contrastIntensity = from.contrastIntensity;
        this.brightnessIntensity = from.brightnessIntensity;
        this.differenceIntensity = from.differenceIntensity;
        this.alphaIntensity = from.alphaIntensity;
        this.saturationIntensity = from.saturationIntensity;
        this.redBlueIntensity = from.redBlueIntensity;
        this.outlineIntensity = from.outlineIntensity;
        this.glowIntensity = from.glowIntensity;

        this.model = from.model;
    }

    /**
     * Android calls createFromParcel to rebuild a state from the values written by writeToParcel.
     */
    public static final Creator<FragmentState> CREATOR = new Creator<FragmentState>() {
        public FragmentState createFromParcel(Parcel source) {
            return new FragmentState(source);
        }

        public FragmentState[] newArray(int size) {
            return new FragmentState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as 1 or 0; the reader treats only 1 as true.
        dest.writeInt((fastTouch ? 1 : 0));
        // The field order here must match the Parcel constructor exactly. Any added field has to
        // go in the same position in both, or every later value is read into the wrong field.
        dest.writeFloat(fragmentTranslation.x);
        dest.writeFloat(fragmentTranslation.y);
        dest.writeFloat(fragmentRotation);
        dest.writeFloat(fragmentScale);

        dest.writeFloat(blendTranslation.x);
        dest.writeFloat(blendTranslation.y);
        dest.writeFloat(blendRotation);
        dest.writeFloat(blendScale);
        dest.writeInt(blendColor);

        dest.writeFloat(blurIntensity);
        dest.writeFloat(additiveIntensity);
        dest.writeFloat(contrastIntensity);
        dest.writeFloat(brightnessIntensity);
        dest.writeFloat(differenceIntensity);
        dest.writeFloat(alphaIntensity);
        dest.writeFloat(saturationIntensity);
        dest.writeFloat(redBlueIntensity);
        dest.writeFloat(outlineIntensity);
        dest.writeFloat(glowIntensity);

        // model is written last, matching the final readParcelable call below.
        dest.writeParcelable(model, flags);
    }

    private FragmentState(Parcel in) {
        fastTouch = in.readInt() == 1;

        // Java evaluates constructor arguments left to right, so x is read before y, matching the
        // write order.
        fragmentTranslation = new PointF(in.readFloat(), in.readFloat());
        fragmentRotation = in.readFloat();
        fragmentScale = in.readFloat();

        blendTranslation = new PointF(in.readFloat(), in.readFloat());
        blendRotation = in.readFloat();
        blendScale = in.readFloat();
        blendColor = in.readInt();

        blurIntensity = in.readFloat();
        additiveIntensity = in.readFloat();
        contrastIntensity = in.readFloat();
        brightnessIntensity = in.readFloat();
        differenceIntensity = in.readFloat();
        alphaIntensity = in.readFloat();
        saturationIntensity = in.readFloat();
        redBlueIntensity = in.readFloat();
        outlineIntensity = in.readFloat();
        glowIntensity = in.readFloat();

        // The class loader of this class is passed so the Model's class can be found when it is
        // rebuilt.
        model = in.readParcelable(getClass().getClassLoader());

    }
}
