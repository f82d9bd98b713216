/*
 * Binds HelpActivity's three optional view fields from the layout and clears them again on reset.
 */
package com.tornelix.fragment.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.tornelix.fragment.R;
import com.tornelix.fragment.view.LinePageIndicator;

public class HelpActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, HelpActivity target, Object source) {
    View view;
    // findOptionalView returns null when the id is absent, so fields for views missing from the
    // current layout stay null.
    view = finder.findOptionalView(source, R.id.indicator);
    target.mIndicator = (LinePageIndicator) view;
    view = finder.findOptionalView(source, R.id.viewpager);
    target.mPager = (ViewPager) view;
    view = finder.findOptionalView(source, R.id.webview);
    target.mWebView = (WebView) view;
  }

  /**
   * Clears all three references so the activity stops holding onto its views.
   */
  public static void reset(HelpActivity target) {
    target.mIndicator = null;
    target.mPager = null;
    target.mWebView = null;
  }
}
