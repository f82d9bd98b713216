/*
 * Robolectric tests for the help screen, with native graphics so the page indicator can be drawn
 * to a bitmap and its pixels read. On a phone, a view pager shows three local HTML pages, and the
 * indicator colours the current line in the accent colour. On a large screen, one web view shows a
 * single page and hands outside links to another app through ACTION_VIEW. One test also shows and
 * dismisses a help popup twice inside a plain layout.
 */
package com.tornelix.fragment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelix.fragment.R;
import com.tornelix.fragment.view.HelpView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpActivityTest {

  private static HelpActivity start() {
    HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
    // Runs the posted work so the pager and its web views have loaded.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Colour at the middle of each of the indicator's lines, left to right. */
  private static int[] lineColours(View indicator, int lines) {
    Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
    indicator.draw(new Canvas(bitmap));
    float density = indicator.getResources().getDisplayMetrics().density;
    float step = 22 * density;
    // Each line is 16 dp wide with 6 dp between lines, so n lines span n × 22 - 6 dp, centred;
    // sampling 8 dp in lands on each line's middle.
    float left = (indicator.getWidth() - (lines * step - 6 * density)) / 2;
    int[] colours = new int[lines];
    for (int i = 0; i < lines; i++) {
      colours[i] = bitmap.getPixel((int) (left + i * step + 8 * density), indicator.getHeight() / 2);
    }
    return colours;
  }

  @Test public void phoneShowsThreePagesWithTheIndicatorFollowing() throws Exception {
    HelpActivity activity = start();
    ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
    View indicator = activity.findViewById(R.id.indicator);
    assertNull(activity.findViewById(R.id.webview));
    assertEquals(3, pager.getAdapter().getCount());

    int accent = activity.getResources().getColor(R.color.accent);
    int page = activity.getResources().getColor(R.color.primary_light);
    Set<String> urls = new HashSet<>();
    for (int current = 0; current < 3; current++) {
      // false skips the page animation so the indicator changes at once.
      pager.setCurrentItem(current, false);
      shadowOf(Looper.getMainLooper()).idle();
      int[] colours = lineColours(indicator, 3);
      for (int i = 0; i < 3; i++) {
        assertEquals(i == current ? accent : page, colours[i]);
      }
      // The pager keeps only nearby pages as children, so the URLs are gathered as the current
      // page moves.
      for (int i = 0; i < pager.getChildCount(); i++) {
        urls.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl());
      }
    }
    for (int n = 1; n <= 3; n++) {
      String url = "file:///android_asset/help/index-phone-" + n + ".html";
      assertEquals(url, true, urls.contains(url));
      activity.getAssets().open(url.substring(22)).close();
    }
  }

  @Test public void helpPopupShowsAgainAfterItIsDismissed() throws Exception {
    HelpActivity activity = start();
    RelativeLayout container = new RelativeLayout(activity);
    // A plain 400×400 layout holds the popup and a 40×40 anchor view.
    activity.addContentView(container, new ViewGroup.LayoutParams(400, 400));
    View anchor = new View(activity);
    container.addView(anchor, 40, 40);
    HelpView help = new HelpView(activity);
    help.setContentView(new TextView(activity));
    for (int i = 0; i < 2; i++) {
      help.showAsPopup(container, anchor, Gravity.BOTTOM);
      shadowOf(Looper.getMainLooper()).idle();
      // The anchor plus the popup.
      assertEquals(2, container.getChildCount());
      help.dismiss();
      // Dismiss removes the popup view, and the second round checks that it can be shown again.
      assertEquals(1, container.getChildCount());
    }
  }

  /**
   * The large qualifier selects the tablet layout.
   */
  @Test @Config(qualifiers = "large")
  public void tabletShowsOnePageAndOpensOutsideLinksInAViewer() throws Exception {
    HelpActivity activity = start();
    assertNull(activity.findViewById(R.id.viewpager));
    WebView web = (WebView) activity.findViewById(R.id.webview);
    String url = "file:///android_asset/help/index-tablet.html";
    assertEquals(url, shadowOf(web).getLastLoadedUrl());
    activity.getAssets().open("help/index-tablet.html").close();

    shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    // Loading the help page itself starts no activity.
    assertNull(shadowOf(activity).getNextStartedActivity());
    shadowOf(web).getWebViewClient().onPageStarted(web, "http://instagram.com/exampleapp", null);
    Intent viewer = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("http://instagram.com/exampleapp", viewer.getDataString());
  }
}
