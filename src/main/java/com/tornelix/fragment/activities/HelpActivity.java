/*
 * Shows the help pages from bundled HTML assets. Phone layouts page through three WebViews with an
 * indicator; other layouts show a single page. Every page load is tracked, and any link outside
 * the bundled assets is handed to an external viewer.
 */
package com.tornelix.fragment.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;
import com.tornelix.fragment.view.LinePageIndicator;

public class HelpActivity extends BaseActivity {
  private static final String TAG = HelpActivity.class.getSimpleName();

  /**
   * These views are optional because each layout variant contains either the pager with its
   * indicator, or the single WebView.
   */
  @InjectView(R.id.viewpager)
  @Optional ViewPager mPager;

  @InjectView(R.id.webview)
  @Optional WebView mWebView;

  @InjectView(R.id.indicator)
  @Optional LinePageIndicator mIndicator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);
    ButterKnife.inject(this);

    // Whether the pager is present decides the mode: with a pager, the page adapter is used;
    // without one, a single page is loaded.
    if (mPager != null) {
      mPager.setAdapter(new HelpAdapter());
      mIndicator.setViewPager(mPager);
    } else {
      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.setWebViewClient(new TrackingClient());
      mWebView.loadUrl("file:///android_asset/help/index-tablet.html");
    }
  }

  /**
   * Sends a "Help / Link Clicked" analytics event for every page start, including the asset pages
   * themselves.
   */
  private class TrackingClient extends WebViewClient {
    Tracker tracker;

    TrackingClient() {
       tracker = FragmentApp.getInstance().getTracker();
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      tracker.send(new HitBuilders.EventBuilder()
          .setCategory("Help")
          .setAction("Link Clicked")
          .setLabel(url)
          .build());
      // Non-asset URLs are stopped inside the WebView and sent to whatever app handles
      // ACTION_VIEW.
      if (!url.startsWith("file:///android_asset")) {
        view.stopLoading();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
      }
    }
  }

  /**
   * Supplies a fixed set of three pages, each a new WebView using TrackingClient.
   */
  class HelpAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      WebView wv = new WebView(HelpActivity.this);
      wv.getSettings().setJavaScriptEnabled(true);
      wv.setWebViewClient(new TrackingClient());
      wv.setBackgroundColor(getResources().getColor(R.color.primary));
      // Positions start at 0 and file numbers at 1, so position 0 loads index-phone-1.html and
      // position 2 loads index-phone-3.html.
      wv.loadUrl(String.format("file:///android_asset/help/index-phone-%d.html", position + 1));
      container.addView(wv);
      return wv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The returned WebView serves as the page key, so it is the view that is removed.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // A page belongs to a view only when that view is the very WebView returned by
      // instantiateItem.
      return ((View) object).equals(view);
    }
  }
}
