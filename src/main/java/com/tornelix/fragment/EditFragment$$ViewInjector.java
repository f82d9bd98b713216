/*
 * Binds the edit screen's views to an EditFragment and wires three of them to its click handlers,
 * then clears those bindings again. inject looks up each view by id in source through the finder,
 * casts it to the field's widget type and assigns it. reset nulls the six view fields and leaves
 * the listeners on the views.
 */
package com.tornelix.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornelix.fragment.view.ScrollingToolView;
import com.ryanharter.android.tooltips.ToolTipLayout;

public class EditFragment$$ViewInjector {
  /**
   * Every lookup is required. The description string names the field or method that needs the
   * view, for the error ButterKnife raises when the id is absent. The casts assume the layout
   * declares matching widget types.
   */
  public static void inject(ButterKnife.Finder finder, final EditFragment target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.help_container, "field 'mHelpContainer'");
    target.mHelpContainer = (ToolTipLayout) view;
      view = finder.findRequiredView(source, R.id.gl_surface, "field 'mSurfaceView'");
    target.mSurfaceView = (FragmentGLSurfaceView) view;
      view = finder.findRequiredView(source, R.id.blend_tools, "field 'mBlendTools'");
    target.mBlendTools = (ScrollingToolView) view;
      view = finder.findRequiredView(source, R.id.toast, "field 'mToast'");
    target.mToast = (TextView) view;
      view = finder.findRequiredView(source, R.id.toast_large, "field 'mToastLarge'");
    target.mToastLarge = (TextView) view;
      // One lookup of the edit_fragment checkbox serves two bindings: it fills mEditFragment and
      // forwards clicks to onEditFragmentClicked.
      view = finder.findRequiredView(source, R.id.edit_fragment, "field 'mEditFragment' and method 'onEditFragmentClicked'");
    target.mEditFragment = (CheckBox) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onEditFragmentClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onCancelClicked();
        }
      });
      view = finder.findRequiredView(source, R.id.done, "method 'onDoneClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.onDoneClicked();
        }
      });
  }

  public static void reset(EditFragment target) {
    target.mHelpContainer = null;
    target.mSurfaceView = null;
    target.mBlendTools = null;
    target.mToast = null;
    target.mToastLarge = null;
    target.mEditFragment = null;
  }
}
