/*
 * Declares the blend adjustments an image editor can apply, each identified by an int index with
 * its own setter and getter. The two arrays list which adjustments a tool offers: all of them, or
 * a shorter set.
 */
package com.tornelix.fragment;

public interface Blendable {
  /**
   * The indices run from 0 to 8 with no gaps, so BLEND_COUNT (9) can size arrays indexed by these
   * constants.
   */
  public static final int BLEND_BRIGHTNESS = 0;
  public static final int BLEND_CONTRAST = 1;
  public static final int BLEND_ADDITIVE = 2;
  public static final int BLEND_BLUR = 3;
  public static final int BLEND_DIFFERENCE = 4;
  public static final int BLEND_SATURATION = 5;
  public static final int BLEND_REDBLUE = 6;
  public static final int BLEND_OUTLINE = 7;
  public static final int BLEND_GLOW = 8;
  public static final int BLEND_COUNT = 9;

  /**
   * Lists every index in ascending order, so each entry's position matches its value.
   */
  public static final int[] ALL_ITEMS = {
      BLEND_BRIGHTNESS,
      BLEND_CONTRAST,
      BLEND_ADDITIVE,
      BLEND_BLUR,
      BLEND_DIFFERENCE,
      BLEND_SATURATION,
      BLEND_REDBLUE,
      BLEND_OUTLINE,
      BLEND_GLOW,
  };

  /**
   * Leaves out BLEND_BLUR, BLEND_REDBLUE and BLEND_GLOW.
   */
  public static final int[] REDUCED_ITEMS = {
      BLEND_BRIGHTNESS,
      BLEND_CONTRAST,
      BLEND_ADDITIVE,
      BLEND_DIFFERENCE,
      BLEND_SATURATION,
      BLEND_OUTLINE,
  };

  /**
   * Each setter takes a float ratio, and the matching getter returns the stored value; this
   * interface sets no bounds on the ratio.
   */
  void setBrightness(float ratio);

  void setContrast(float ratio);

  void setAdditive(float ratio);

  void setBlur(float ratio);

  void setDifference(float ratio);

  void setSaturation(float ratio);

  void setRedBlue(float ratio);

  void setOutline(float ratio);

  void setGlow(float ratio);

  float getBrightness();

  float getContrast();

  float getAdditive();

  float getBlur();

  float getDifference();

  float getSaturation();

  float getRedBlue();

  float getOutline();

  float getGlow();
}
