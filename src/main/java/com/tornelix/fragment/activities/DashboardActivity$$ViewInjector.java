/*
 * Connects the dashboard's three buttons (info, photo and inspiration) to their click handlers on
 * the target activity.
 */
package com.tornelix.fragment.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;

public class DashboardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DashboardActivity target, Object source) {
    View view;
    // findRequiredView fails if the id is not in the layout, so every dashboard layout must
    // contain all three views.
    view = finder.findRequiredView(source, R.id.info, "method 'onInfoClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onInfoClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.photo, "method 'onPhotoClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onPhotoClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.inspiration, "method 'onInspirationClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onInspirationClicked();
        }
      });
  }

  /**
   * Nothing is reset because no view references are stored on the target; only listeners were
   * attached.
   */
  public static void reset(DashboardActivity target) {
  }
}
