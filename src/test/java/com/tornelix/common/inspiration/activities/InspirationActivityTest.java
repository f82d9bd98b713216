/*
 * Opens the inspiration screen with the extras the home screen passes and checks its feed list
 * against the stub Instagram server: the posts in order, one caption line each, a header and
 * footer that open the profile, rows that open each post's link, and an error text when the feed
 * can't load. Each test waits for the loading view to go before it looks at the list.
 */
package com.tornelix.common.inspiration.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelix.common.inspiration.R;
import com.tornelix.fragment.Constants;
import com.tornelix.stubs.server.InstagramServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InspirationActivityTest {

  /**
   * The buttons in both the header and the footer must open this URI.
   */
  private static final String PROFILE = "http://instagram.com/_u/" + Constants.INSP_USERNAME;

  private InstagramServer server;

  /**
   * Runs after every test, passed or failed; the field is null when a test started no server.
   */
  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  /** Opens the screen as the home screen does, after starting the server if asked. */
  private ActivityController<InspirationActivity> open(boolean serverUp, String token,
      String skipTag) throws Exception {
    if (serverUp) {
      server = new InstagramServer(new File("stubs/data/instagram"), 20).start();
    }
    // The token and the skip tag vary between tests; the user ID and username are the inspiration
    // account from Constants.
    Intent i = new Intent(RuntimeEnvironment.getApplication(), InspirationActivity.class)
        .putExtra("access_token", token)
        .putExtra("user_id", Constants.INSP_USER_ID)
        .putExtra("username", Constants.INSP_USERNAME)
        .putExtra("skip_tag", skipTag);
    ActivityController<InspirationActivity> controller =
        Robolectric.buildActivity(InspirationActivity.class, i).setup();
    awaitLoad(controller.get());
    return controller;
  }

  private static void awaitLoad(InspirationActivity activity) throws InterruptedException {
    View loading = activity.findViewById(android.R.id.empty);
    // Loading ends when android.R.id.empty stops being visible, whether the feed or the error
    // shows; this polls for up to 500 × 20 ms, about ten seconds.
    for (int n = 0; n < 500 && loading.getVisibility() == View.VISIBLE; n++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
  }

  private static List<String> rowTexts(ListView list) {
    ListAdapter adapter = list.getAdapter();
    List<String> texts = new ArrayList<>();
    // The adapter also counts the header and footer, so the post rows are the positions between
    // them; with one of each and five posts, this reads positions 1 to 5.
    for (int p = list.getHeaderViewsCount(); p < adapter.getCount() - list.getFooterViewsCount(); p++) {
      View row = adapter.getView(p, null, list);
      texts.add(((TextView) row.findViewById(R.id.text)).getText().toString());
    }
    return texts;
  }

  private static String nextStartedUri(InspirationActivity activity) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    return intent.getDataString();
  }

  @Test
  public void listsPostsInOrderWithoutSkippedTagShowingFirstCaptionLines() throws Exception {
    ListView list = open(true, Constants.INSP_ACCESS_TOKEN, Constants.INSP_SKIP_TAG).get()
        .findViewById(android.R.id.list);

    assertEquals(View.VISIBLE, list.getVisibility());
    // the post without a caption shows an empty line
    assertEquals(Arrays.asList("Neon cube over the night city", "", "Sunset through a glass prism",
        "Glow blend on the beach", "Hello Instagram!"), rowTexts(list));
  }

  @Test
  public void tappingPostOpensItsLink() throws Exception {
    InspirationActivity activity =
        open(true, Constants.INSP_ACCESS_TOKEN, Constants.INSP_SKIP_TAG).get();
    ListView list = activity.findViewById(android.R.id.list);

    // the header takes position 0
    list.performItemClick(null, 3, 0);

    // Position 3 is the third post row.
    assertEquals("https://instagram.com/p/post1003/", nextStartedUri(activity));
  }

  @Test
  public void tappingHeaderOrFooterRowOpensNoPost() throws Exception {
    InspirationActivity activity =
        open(true, Constants.INSP_ACCESS_TOKEN, Constants.INSP_SKIP_TAG).get();
    ListView list = activity.findViewById(android.R.id.list);

    // Position 0 is the header and the last position the footer; neither maps to a post.
    list.performItemClick(null, 0, 0);
    list.performItemClick(null, list.getCount() - 1, 0);

    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void followAndMoreOpenTheProfile() throws Exception {
    InspirationActivity activity =
        open(true, Constants.INSP_ACCESS_TOKEN, Constants.INSP_SKIP_TAG).get();
    ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();

    // getView(0) builds the header and the last position builds the footer, each with a button
    // under R.id.button.
    adapter.getView(0, null, null).findViewById(R.id.button).performClick();
    assertEquals(PROFILE, nextStartedUri(activity));
    adapter.getView(adapter.getCount() - 1, null, null).findViewById(R.id.button).performClick();
    assertEquals(PROFILE, nextStartedUri(activity));
  }

  @Test
  public void withoutSkipTagEveryPostIsListed() throws Exception {
    ListView list = open(true, Constants.INSP_ACCESS_TOKEN, null).get()
        .findViewById(android.R.id.list);

    // Without the skip tag the list gains one row, and the post it adds sits second.
    assertEquals("The Crystal pack is out now!", rowTexts(list).get(1));
    assertEquals(6, rowTexts(list).size());
  }

  @Test
  public void reloadOnResumeKeepsOneHeaderAndFooter() throws Exception {
    ActivityController<InspirationActivity> controller =
        open(true, Constants.INSP_ACCESS_TOKEN, Constants.INSP_SKIP_TAG);
    // Pausing and resuming loads the feed again; the reload must not add a second header or footer
    // or repeat the posts.
    controller.pause().resume();
    awaitLoad(controller.get());
    ListView list = controller.get().findViewById(android.R.id.list);

    assertEquals(1, list.getHeaderViewsCount());
    assertEquals(1, list.getFooterViewsCount());
    assertEquals(5, rowTexts(list).size());
  }

  @Test
  public void failedLoadShowsErrorText() throws Exception {
    // the server down, then a token the server rejects
    for (InspirationActivity activity : new InspirationActivity[] {
        open(false, Constants.INSP_ACCESS_TOKEN, Constants.INSP_SKIP_TAG).get(),
        open(true, "wrong-token", Constants.INSP_SKIP_TAG).get()}) {
      // Both activities are opened while the array is built, before this loop runs, so the first
      // one loads with no server and the second after a server has started.
      TextView error = activity.findViewById(R.id.error);
      assertEquals(View.VISIBLE, error.getVisibility());
      assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
      assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
      // The same message covers both a refused connection and a rejected token.
      assertEquals("Could not load the inspiration feed.", error.getText().toString());
    }
  }
}
