package com.tornelix.fragment.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.tornelix.fragment.R;
import com.tornelix.fragment.service.InstagramApi;
import com.tornelix.stubs.server.InstagramServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InspirationActivityTest {

  private InstagramServer server;

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  private static List<String> rows(ListView list) {
    ListAdapter adapter = list.getAdapter();
    List<String> texts = new ArrayList<>();
    for (int p = list.getHeaderViewsCount(); adapter != null && p < adapter.getCount(); p++) {
      View row = adapter.getView(p, null, list);
      texts.add(((TextView) row.findViewById(R.id.text)).getText().toString());
    }
    return texts;
  }

  /** Lets the main looper run for up to ms, or until the list has that many rows. */
  private static List<String> awaitRows(ListView list, int count, int ms) throws Exception {
    for (int n = 0; n < ms / 20 && rows(list).size() != count; n++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
    return rows(list);
  }

  /** Waits up to ms for a reply from the network to reach the main looper, then runs it. */
  private static void awaitReply(int ms) throws Exception {
    shadowOf(getMainLooper()).idle();
    for (int n = 0; n < ms / 20 && shadowOf(getMainLooper()).isIdle(); n++) {
      Thread.sleep(20);
    }
    shadowOf(getMainLooper()).idle();
  }

  /** Scrolls the list so that only its last row shows, as a user flinging to the end does. */
  private static void scrollToEnd(ListView list) {
    int total = list.getAdapter().getCount();
    shadowOf(list).getOnScrollListener().onScroll(list, total - 1, 1, total);
  }

  @Test
  public void listsFirstPageAppendsNextNearTheEndAndStopsAtTheLast() throws Exception {
    // five posts a page: the second page holds the last post
    server = new InstagramServer(new File("stubs/data/instagram"), 5).start();
    ListView list = Robolectric.setupActivity(InspirationActivity.class).getListView();

    // the post tagged to be skipped is left out, the one without a caption shows an empty line
    assertEquals(Arrays.asList("Neon cube over the night city", "", "Sunset through a glass prism",
        "Glow blend on the beach"), awaitRows(list, 4, 10000));
    scrollToEnd(list);
    assertEquals("Hello Instagram!", awaitRows(list, 5, 10000).get(4));
    scrollToEnd(list);
    assertEquals(5, awaitRows(list, 6, 1000).size());
  }

  @Test
  public void pageAndErrorThatComeWhilePausedShowOnResume() throws Exception {
    server = new InstagramServer(new File("stubs/data/instagram"), 5).start();
    // the first page comes before the screen is resumed
    ActivityController<InspirationActivity> controller =
        Robolectric.buildActivity(InspirationActivity.class).create().start();
    ListView list = controller.get().getListView();
    awaitReply(10000);
    controller.resume();
    assertEquals(4, rows(list).size());

    // paging goes on: the next page is asked for, and its error comes while paused
    server.stop();
    server = null;
    scrollToEnd(list);
    controller.pause();
    awaitReply(10000);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    controller.resume();
    assertEquals("Could not load the inspiration feed.",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  @Test
  public void createdTimeIsReadAsSecondsSinceTheEpoch() {
    // as the feed sends it: 2017-10-03 00:00 UTC
    Date date = new InstagramApi.DateSerializer()
        .deserialize(new JsonPrimitive("1506988800"), Date.class, null);
    assertEquals(1506988800000L, date.getTime());
  }

  @Test
  public void tapsOpenThePostAndTheFollowedAccount() throws Exception {
    server = new InstagramServer(new File("stubs/data/instagram"), 20).start();
    InspirationActivity activity = Robolectric.setupActivity(InspirationActivity.class);
    ListView list = activity.getListView();
    awaitRows(list, 5, 10000);

    // the header takes position 0
    list.performItemClick(null, 3, 0);
    assertEquals("https://instagram.com/p/post1003/",
        shadowOf(activity).getNextStartedActivity().getDataString());
    list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
    assertEquals("http://instagram.com/_u/exampleaccount",
        shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void failedLoadShowsAnErrorThatClosesTheScreen() throws Exception {
    // no server
    InspirationActivity activity = Robolectric.setupActivity(InspirationActivity.class);
    for (int n = 0; n < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; n++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

    assertEquals("Could not load the inspiration feed.",
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    shadowOf(getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}
