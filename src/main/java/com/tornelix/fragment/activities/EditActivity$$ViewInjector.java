/*
 * Binds the activity's views by id and wires its click handlers, matching the @InjectView and
 * @OnClick annotations on EditActivity. ButterKnife.inject in onCreate calls inject, and reset
 * clears the bindings.
 */
package com.tornelix.fragment.activities;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.tornelix.fragment.R;
import com.tornelix.fragment.view.ScrollingToolView;
import com.ryanharter.android.tooltips.ToolTipLayout;

public class EditActivity$$ViewInjector {
  /**
   * Each findRequiredView fails with the given description when its id is missing, so every listed
   * view must exist in the layout; each found view is cast to its field's type.
   */
  public static void inject(ButterKnife.Finder finder, final EditActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    target.mHelpContainer = (ToolTipLayout) view;
    view = finder.findRequiredView(source, R.id.gl_surface, "field 'mSurfaceView'");
    target.mSurfaceView = (GLSurfaceView) view;
    view = finder.findRequiredView(source, R.id.blend_tools, "field 'mBlendTools'");
    target.mBlendTools = (ScrollingToolView) view;
    view = finder.findRequiredView(source, R.id.toast, "field 'mToast'");
    target.mToast = (TextView) view;
    view = finder.findRequiredView(source, R.id.toast_small, "field 'mToastSmall'");
    target.mToastSmall = (TextView) view;
    view = finder.findRequiredView(source, R.id.toast_large, "field 'mToastLarge'");
    target.mToastLarge = (TextView) view;
    // The edit-mode checkbox is both a bound field and a click target, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.edit_fragment, "field 'mEditFragment' and method 'onEditFragmentClicked'");
    target.mEditFragment = (CheckBox) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onEditFragmentClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.bottomsheet, "field 'mBottomSheet'");
    target.mBottomSheet = (BottomSheetLayout) view;
    // Cancel and done are only click targets, without fields.
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onCancelClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.done, "method 'onDoneClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onDoneClicked();
        }
      });
  }

  /**
   * Nulls every bound field; the click listeners stay attached to their views.
   */
  public static void reset(EditActivity target) {
    target.mHelpContainer = null;
    target.mSurfaceView = null;
    target.mBlendTools = null;
    target.mToast = null;
    target.mToastSmall = null;
    target.mToastLarge = null;
    target.mEditFragment = null;
    target.mBottomSheet = null;
  }
}
