/*
 * Binds the row's image and text views into an InspirationAdapter ViewHolder by resource id, and
 * clears them again, for Butter Knife when ButterKnife.inject is called on a holder.
 */
package com.tornelix.fragment.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;

// Generated code from Butter Knife. Do not modify!
public class InspirationActivity$InspirationAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InspirationActivity.InspirationAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
  }

  /**
   * Drops the view references so the holder no longer keeps the row views.
   */
  public static void reset(InspirationActivity.InspirationAdapter.ViewHolder target) {
    target.image = null;
    target.text = null;
  }
}
