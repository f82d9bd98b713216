/*
 * Binds the crop screen's views to an ImageCropActivity's fields and routes their clicks to its
 * methods, and reset clears those fields again. inject looks up each view by id through the
 * ButterKnife Finder, casts it to the field's type and stores it. For each clickable view it sets
 * a listener that calls the matching method on the target. The layout holding these ids must
 * already be set on the source, because every lookup is required.
 */
package com.tornelix.fragment.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;

public class ImageCropActivity$$ViewInjector {
  /**
   * Fields are assigned in a fixed order, so a missing id fails at that lookup. The description
   * string passed to findRequiredView names the field and method for the library's error message.
   */
  public static void inject(ButterKnife.Finder finder, final com.tornelix.fragment.activities.ImageCropActivity target, Object source) {
    // Reused for every lookup; each block reads it right after it is reassigned.
    View view;
    view = finder.findRequiredView(source, R.id.crop_view, "field 'mCropView'");
    target.mCropView = (com.lyft.android.scissors.CropView) view;
    view = finder.findRequiredView(source, R.id.flip_ratio, "field 'mAspectRotateButton' and method 'toggleAspectFlip'");
    target.mAspectRotateButton = (android.widget.ImageButton) view;
    // The anonymous listener captures the final target, so each click goes to the instance bound
    // here.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.toggleAspectFlip();
        }
      });
    view = finder.findRequiredView(source, R.id.done, "field 'mDoneButton' and method 'onCropImage'");
    target.mDoneButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onCropImage();
        }
      });
    // All five ratio views share onRatioSelected and pass the clicked view, so that method can
    // tell the ratios apart by id.
    view = finder.findRequiredView(source, R.id.ratio_1_1, "field 'mRatio11' and method 'onRatioSelected'");
    target.mRatio11 = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRatioSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_5_4, "field 'mRatio54' and method 'onRatioSelected'");
    target.mRatio54 = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRatioSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_none, "field 'mRatioNone' and method 'onRatioSelected'");
    target.mRatioNone = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRatioSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_3_2, "field 'mRatio32' and method 'onRatioSelected'");
    target.mRatio32 = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRatioSelected(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_16_9, "field 'mRatio169' and method 'onRatioSelected'");
    target.mRatio169 = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onRatioSelected(p0);
        }
      });
    // Stored as a plain View with no cast and no click listener.
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = view;
  }
  /**
   * Nulls each of the nine fields inject assigned and leaves the views and their listeners
   * untouched.
   */
  public static void reset(com.tornelix.fragment.activities.ImageCropActivity target) {
    target.mCropView = null;
    target.mAspectRotateButton = null;
    target.mDoneButton = null;
    target.mRatio11 = null;
    target.mRatio54 = null;
    target.mRatioNone = null;
    target.mRatio32 = null;
    target.mRatio169 = null;
    target.loading = null;
  }
}
