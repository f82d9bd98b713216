/*
 * Binds ImageCropFragment's annotated fields and click handlers to views found under a source
 * view, using a ButterKnife Finder. inject looks up each id as a required view, stores it in the
 * matching field and, where a handler is declared, attaches a listener that calls the fragment
 * method. The description string names the field and method for the error raised when a view is
 * absent. reset clears the same view fields so the fragment stops referring to a discarded
 * hierarchy.
 */
package com.tornelix.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class ImageCropFragment$$ViewInjector {
  /**
   * target is final so the anonymous listeners can call into it; each listener keeps a reference
   * to the fragment for as long as the view holds that listener.
   */
  public static void inject(ButterKnife.Finder finder, final com.tornelix.fragment.ImageCropFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.crop_view, "field 'mCropView'");
    target.mCropView = (com.tornelix.fragment.widget.ImageCropView) view;
    view = finder.findRequiredView(source, R.id.flip_ratio, "field 'mAspectRotateButton' and method 'toggleAspectFlip'");
    target.mAspectRotateButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.toggleAspectFlip();
        }
      });
    view = finder.findRequiredView(source, R.id.done, "field 'mDoneButton' and method 'onCropImage'");
    target.mDoneButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onCropImage();
        }
      });
    // The five ratio views all route to onRatioSelected and pass the clicked view, which is how
    // the fragment tells the options apart.
    view = finder.findRequiredView(source, R.id.ratio_1_1, "field 'mRatio11' and method 'onRatioSelected'");
    target.mRatio11 = (android.widget.TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onRatioSelected(v);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_5_4, "field 'mRatio54' and method 'onRatioSelected'");
    target.mRatio54 = (android.widget.TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onRatioSelected(v);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_none, "field 'mRatioNone' and method 'onRatioSelected'");
    target.mRatioNone = (android.widget.TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onRatioSelected(v);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_3_2, "field 'mRatio32' and method 'onRatioSelected'");
    target.mRatio32 = (android.widget.TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onRatioSelected(v);
        }
      });
    view = finder.findRequiredView(source, R.id.ratio_16_9, "field 'mRatio169' and method 'onRatioSelected'");
    target.mRatio169 = (android.widget.TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onRatioSelected(v);
        }
      });
    // This view is bound only for its click handler, so no field is assigned and reset has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.photo_rotate_button, "method 'onPhotoRotateClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onPhotoRotateClicked();
        }
      });
  }

  /**
   * Only nulls fields; the listeners set in inject stay on the views themselves.
   */
  public static void reset(com.tornelix.fragment.ImageCropFragment target) {
    target.mCropView = null;
    target.mAspectRotateButton = null;
    target.mDoneButton = null;
    target.mRatio11 = null;
    target.mRatio54 = null;
    target.mRatioNone = null;
    target.mRatio32 = null;
    target.mRatio169 = null;
  }
}
