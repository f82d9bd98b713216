/*
 * Binds the views of a PackActivity layout to its fields and connects the purchase button to
 * PackActivity.purchase. inject looks up each view by id in source, casts it to the field's type
 * and stores it. reset clears the same fields so the activity no longer holds those view
 * references.
 */
package com.tornelix.fragment.store;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;
import com.tornelix.fragment.view.LinePageIndicator;

public class PackActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PackActivity target, Object source) {
    View view;
    // findRequiredView fails with an error naming the given field description when the id is
    // absent. A layout missing any of these ids therefore cannot be bound.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.images, "field 'images'");
    target.images = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = (LinePageIndicator) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (TextView) view;
    view = finder.findRequiredView(source, R.id.purchase, "field 'button' and method 'purchase'");
    target.button = (Button) view;
    // target is final so this listener can capture it, and reset leaves the listener attached to
    // the button.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.purchase();
      }
    });
  }

  public static void reset(PackActivity target) {
    target.toolbar = null;
    target.images = null;
    target.indicator = null;
    target.title = null;
    target.subtitle = null;
    target.description = null;
    target.button = null;
  }
}
