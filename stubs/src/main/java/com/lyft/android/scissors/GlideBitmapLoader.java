// Stand-in for com.lyft.android.scissors.GlideBitmapLoader (the scissors crop library, not served
// here): loads a picture with Glide 3 into a CropView, scaled down to fit the view.
package com.lyft.android.scissors;

import com.bumptech.glide.Glide;

public class GlideBitmapLoader {

  private final CropView cropView;

  private GlideBitmapLoader(CropView cropView) {
    this.cropView = cropView;
  }

  public static GlideBitmapLoader createUsing(CropView cropView) {
    return new GlideBitmapLoader(cropView);
  }

  /** Decodes the model off the main thread; Glide hands the bitmap to setImageBitmap on it. */
  void load(Object model) {
    Glide.with(cropView.getContext()).load(model).asBitmap().fitCenter().into(cropView);
  }
}
