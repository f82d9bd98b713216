/*
 * Binds the seven view fields of StoreActivity from a view source by resource id and clears them
 * again. inject looks up each id with findRequiredView, whose last argument names the field in the
 * failure raised when the view is missing. It then casts the view to the field's declared type, so
 * a layout view of another type fails with a ClassCastException. reset sets every field back to
 * null.
 */
package com.tornelix.fragment.store;

import android.view.View;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;

public class StoreActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tornelix.fragment.store.StoreActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (android.support.v7.widget.Toolbar) view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (android.support.design.widget.TabLayout) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (com.tornelix.fragment.view.NoSwipeViewPager) view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.store, "field 'store'");
    target.store = (com.tornelix.common.source.SourceWebView) view;
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.loading_message, "field 'loadingMessage'");
    target.loadingMessage = (android.widget.TextView) view;
  }

  public static void reset(com.tornelix.fragment.store.StoreActivity target) {
    target.toolbar = null;
    target.tabs = null;
    target.pager = null;
    target.list = null;
    target.store = null;
    target.loading = null;
    target.loadingMessage = null;
  }
}
