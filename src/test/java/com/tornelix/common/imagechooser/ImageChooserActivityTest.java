/*
 * Drives the image chooser under Robolectric: a tap on a source row starts a request for a result,
 * the test answers it with a URI, and the chooser either finishes with a URI of its own or shows
 * an alert. Content and https images are copied to current_edit.jpg in the external cache, a file
 * URI comes back unchanged, and a load that fails or is cancelled ends with RESULT_CANCELED. The
 * https cases read from the stub Instagram server over the files in stubs/data/instagram.
 */
package com.tornelix.common.imagechooser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import com.tornelix.common.R;
import com.tornelix.stubs.server.InstagramServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserActivityTest {

  /**
   * Each test gets a fresh activity that is already created and resumed.
   */
  private final ImageChooserActivity activity = Robolectric.setupActivity(ImageChooserActivity.class);

  /** Taps a row of the source list and answers the request it starts with the given data. */
  private Intent choose(int row, Intent data) throws InterruptedException {
    // The source list is the first child of the content view.
    ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    list.performItemClick(null, row, row);
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    // The copy or download runs off the main thread, so this polls for up to 250 × 20 ms, about
    // five seconds, running posted main-thread work each time, until the chooser finishes.
    for (int n = 0; n < 250 && !activity.isFinishing(); n++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
    // Every successful pick must leave RESULT_OK before the tests look at the result data.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return request.intent;
  }

  @Test
  public void pickedImageIsCopiedAndItsUriReturned() throws Exception {
    Uri picked = Uri.parse("content://downloads/public_downloads/7");
    byte[] bytes = {1, 2, 3, 4};
    shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));

    // Row 1 is the source that sends ACTION_GET_CONTENT, as the first assertion checks.
    Intent request = choose(1, new Intent().setData(picked));

    assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
    File copy = new File(activity.getExternalCacheDir(), "current_edit.jpg");
    assertEquals(Uri.fromFile(copy), shadowOf(activity).getResultIntent().getData());
    assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
  }

  @Test
  public void pickedFileIsReturnedAsThatFilesUri() throws Exception {
    File photo = new File(activity.getCacheDir(), "photo.jpg");
    Files.write(photo.toPath(), new byte[] {5});

    // A file URI needs no copy: the very URI the picker returned becomes the result.
    choose(1, new Intent().setData(Uri.fromFile(photo)));

    assertEquals(Uri.fromFile(photo), shadowOf(activity).getResultIntent().getData());
  }

  @Test
  public void pickedHttpsImageIsDownloadedAndItsCopyReturned() throws Exception {
    InstagramServer server = new InstagramServer(new File("stubs/data/instagram"), 20).start();
    try {
      choose(1, new Intent().setData(Uri.parse("https://api.instagram.com/images/post1.jpg")));
    } finally {
      server.stop();
    }

    File copy = new File(activity.getExternalCacheDir(), "current_edit.jpg");
    assertEquals(Uri.fromFile(copy), shadowOf(activity).getResultIntent().getData());
    assertArrayEquals(Files.readAllBytes(new File("stubs/data/instagram/images/post1.jpg").toPath()),
        Files.readAllBytes(copy.toPath()));
  }

  /** Picks that Uri in a new chooser and hands back the progress dialog it shows. */
  private static Dialog pick(ImageChooserActivity chooser, Uri uri) {
    // Unlike choose, this calls onItemClick directly and does not wait, so the dialog it returns
    // is the one shown while loading.
    chooser.onItemClick(null, null, 1, 1);
    shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
        Activity.RESULT_OK, new Intent().setData(uri));
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void failedLoadShowsTheAlertWithoutProgressUnlessCancelled() throws Exception {
    Uri missing = Uri.parse("https://api.instagram.com/images/missing.jpg");
    InstagramServer server = new InstagramServer(new File("stubs/data/instagram"), 20).start();
    try {
      // The server answers 404, or no provider answers: the alert replaces the progress dialog,
      // and OK cancels.
      for (Uri uri : new Uri[] {missing, Uri.parse("content://unknown.example/images/1")}) {
        // A new chooser for each URI, so each case starts with no dialog and no result.
        ImageChooserActivity chooser = Robolectric.setupActivity(ImageChooserActivity.class);
        Dialog progress = pick(chooser, uri);
        // Waits, as choose does, until an alert newer than the progress dialog has become the
        // latest one.
        for (int n = 0; n < 250 && ShadowAlertDialog.getLatestAlertDialog() == progress; n++) {
          Thread.sleep(20);
          shadowOf(getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(chooser.getString(R.string.imagechooser_download_failed_title), shadowOf(alert).getTitle());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertTrue(chooser.isFinishing());
      }

      // Cancelled while loading: the later failure shows no alert on the finishing activity.
      ImageChooserActivity cancelled = Robolectric.setupActivity(ImageChooserActivity.class);
      Dialog loading = pick(cancelled, missing);
      // Cancelling the progress dialog before the download has failed must finish the chooser as
      // cancelled; the failure that arrives later must then find it finishing.
      loading.cancel();
      shadowOf(getMainLooper()).idle();
      // AsyncTask runs its tasks one at a time: once this one has run, the download has ended.
      new AsyncTask<Void, Void, Void>() {
        @Override protected Void doInBackground(Void... params) {
          return null;
        }
      }.execute().get();
      shadowOf(getMainLooper()).idle();
      // The progress dialog still being the latest alert dialog shows that no failure alert was
      // built.
      assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
      assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    } finally {
      server.stop();
    }
  }
}
