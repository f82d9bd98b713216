/*
 * Binds the child views of an inflated ScrollingToolView layout to that view's package-visible
 * fields, and wires five image buttons to its click methods. inject looks up each id in source
 * through the ButterKnife Finder and casts the result to the field's declared type, so an id bound
 * to a view of another class fails with a ClassCastException. reset sets the same sixteen fields
 * back to null but leaves the click listeners on the views. ButterKnife.inject(this) in the
 * ScrollingToolView constructor is what reaches this code.
 */
package com.tornelix.fragment.view;

import android.view.View;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;

public class ScrollingToolView$$ViewInjector {
  /**
   * When called from the constructor, target and source are the same ScrollingToolView. The layout
   * must already be inflated, because every lookup is required and a missing id stops the binding
   * with an exception that names the field from the quoted string.
   */
  public static void inject(ButterKnife.Finder finder, final com.tornelix.fragment.view.ScrollingToolView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_selector_container, "field 'fragmentSelectorContainer'");
    target.fragmentSelectorContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.color_selector, "field 'mColorSelector'");
    target.mColorSelector = (com.tornelix.fragment.widget.ScrollingSelectionView) view;
    view = finder.findRequiredView(source, R.id.blend_selector, "field 'mBlendSelector'");
    target.mBlendSelector = (com.tornelix.fragment.widget.ScrollingSelectionView) view;
    view = finder.findRequiredView(source, R.id.intensity_container, "field 'mIntensityContainer'");
    target.mIntensityContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.intensity_selector, "field 'mIntensitySelector'");
    target.mIntensitySelector = (com.tornelix.fragment.widget.ScrollingIntensityView) view;
    view = finder.findRequiredView(source, R.id.fragment_translate_button, "field 'mFragmentTranslateButton'");
    target.mFragmentTranslateButton = (com.tornelix.fragment.widget.TranslateButton) view;
    view = finder.findRequiredView(source, R.id.fragment_rotate_button, "field 'mFragmentRotateButton'");
    target.mFragmentRotateButton = (com.tornelix.fragment.widget.RotateButton) view;
    view = finder.findRequiredView(source, R.id.fragment_scale_button, "field 'mFragmentScaleButton'");
    target.mFragmentScaleButton = (com.tornelix.fragment.widget.ScaleButton) view;
    view = finder.findRequiredView(source, R.id.photo_translate_button, "field 'mPhotoTranslateButton'");
    target.mPhotoTranslateButton = (com.tornelix.fragment.widget.TranslateButton) view;
    view = finder.findRequiredView(source, R.id.photo_rotate_button, "field 'mPhotoRotateButton'");
    target.mPhotoRotateButton = (com.tornelix.fragment.widget.RotateButton) view;
    view = finder.findRequiredView(source, R.id.photo_scale_button, "field 'mPhotoScaleButton'");
    target.mPhotoScaleButton = (com.tornelix.fragment.widget.ScaleButton) view;
    // Both random buttons call shuffle, so they behave the same. Each listener captures target, so
    // a click still reaches the view's method after reset has cleared the fields.
    view = finder.findRequiredView(source, R.id.random_button, "field 'mRandomButton' and method 'shuffle'");
    target.mRandomButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.shuffle();
        }
      });
    // The reset, switch and pack store buttons map one to one to resetBlends, onSwitch and
    // showPackStore.
    view = finder.findRequiredView(source, R.id.reset_button, "field 'mResetButton' and method 'resetBlends'");
    target.mResetButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.resetBlends();
        }
      });
    view = finder.findRequiredView(source, R.id.switch_button, "field 'mSwitchButton' and method 'onSwitch'");
    target.mSwitchButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onSwitch();
        }
      });
    view = finder.findRequiredView(source, R.id.random_button_2, "field 'mRandomButton2' and method 'shuffle'");
    target.mRandomButton2 = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.shuffle();
        }
      });
    view = finder.findRequiredView(source, R.id.pack_store, "field 'mPackStoreButton' and method 'showPackStore'");
    target.mPackStoreButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.showPackStore();
        }
      });
  }

  /**
   * Only drops the field references; the views and their click listeners stay as they were.
   */
  public static void reset(com.tornelix.fragment.view.ScrollingToolView target) {
    target.fragmentSelectorContainer = null;
    target.mColorSelector = null;
    target.mBlendSelector = null;
    target.mIntensityContainer = null;
    target.mIntensitySelector = null;
    target.mFragmentTranslateButton = null;
    target.mFragmentRotateButton = null;
    target.mFragmentScaleButton = null;
    target.mPhotoTranslateButton = null;
    target.mPhotoRotateButton = null;
    target.mPhotoScaleButton = null;
    target.mRandomButton = null;
    target.mResetButton = null;
    target.mSwitchButton = null;
    target.mRandomButton2 = null;
    target.mPackStoreButton = null;
  }
}
