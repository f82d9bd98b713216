/*
 * Butter Knife binder for PackAdapter.ViewHolder. It looks up the image, title and subtitle views
 * by id and assigns them to the holder's fields.
 */
package com.tornelix.fragment.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;

public class PackAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PackAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, with the field name in the message.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = (TextView) view;
  }

  /**
   * Clears the three view references so the holder no longer holds those views.
   */
  public static void reset(PackAdapter.ViewHolder target) {
    target.image = null;
    target.title = null;
    target.subtitle = null;
  }
}
