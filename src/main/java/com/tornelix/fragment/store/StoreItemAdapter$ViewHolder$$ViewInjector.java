/*
 * Fills a StoreItemAdapter.ViewHolder with the image, title, subtitle and price views found in a
 * row, and fails when any of these ids is absent. reset sets those four fields back to null.
 */
package com.tornelix.fragment.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;

public class StoreItemAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, StoreItemAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = (TextView) view;
  }

  public static void reset(StoreItemAdapter.ViewHolder target) {
    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.price = null;
  }
}
