/*
 * Binds a row holder's two views and clears them again. inject looks up the image and text views
 * in source by id through findRequiredView and casts them into the holder's fields. reset sets
 * both fields to null.
 */
package com.tornelix.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class InspirationFragment$InspirationAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final InspirationFragment.InspirationAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
  }

  public static void reset(InspirationFragment.InspirationAdapter.ViewHolder target) {
    target.image = null;
    target.text = null;
  }
}
