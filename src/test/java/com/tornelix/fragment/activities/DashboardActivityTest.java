/*
 * Checks where DashboardActivity sends the user, under Robolectric. It covers the buttons, a photo
 * chosen through ImageChooserActivity, cropped in ImageCropActivity and edited in EditActivity,
 * shared or viewed images, and the follow prompt counted across launches. start builds and resumes
 * the activity, then idles the main looper. assertStarted consumes the next started intent and
 * checks its class and image_uri extra.
 */
package com.tornelix.fragment.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tornelix.common.inspiration.activities.InspirationActivity;
import com.tornelix.fragment.Constants;
import com.tornelix.fragment.R;
import com.tornelix.imagechooser.ImageChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
  private static final Uri IMAGE = Uri.parse("content://media/external/images/media/7");

  private static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  private static DashboardActivity start(Intent intent) {
    DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    // Idles after setup, so posted work such as the follow dialog has run before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static void assertStarted(Activity activity, Class<?> screen, Uri imageUri) {
    // getNextStartedActivity removes the intent it returns, so successive calls walk started
    // activities in order, and a later null means nothing else started.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(screen.getName(), next.getComponent().getClassName());
    assertEquals(imageUri, next.getParcelableExtra("image_uri"));
  }

  @Test public void buttonsStartHelpChooserAndInspiration() {
    DashboardActivity activity = start(launcher());
    ShadowActivity shadow = shadowOf(activity);

    activity.findViewById(R.id.info).performClick();
    assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

    activity.findViewById(R.id.photo).performClick();
    ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
    assertEquals(ImageChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
    // Request code 1 marks the chooser's result, while the crop screen uses 2.
    assertEquals(1, chooser.requestCode);

    activity.findViewById(R.id.inspiration).performClick();
    Intent insp = shadow.getNextStartedActivity();
    assertEquals(InspirationActivity.class.getName(), insp.getComponent().getClassName());
    // The inspiration screen receives its feed settings as extras copied from Constants.
    assertEquals(Constants.INSP_ACCESS_TOKEN, insp.getStringExtra("access_token"));
    assertEquals(Constants.INSP_USER_ID, insp.getStringExtra("user_id"));
    assertEquals(Constants.INSP_USERNAME, insp.getStringExtra("username"));
    assertEquals(Constants.INSP_SKIP_TAG, insp.getStringExtra("skip_tag"));
  }

  @Test public void chosenPhotoIsCroppedThenEdited() {
    DashboardActivity activity = start(launcher());
    ShadowActivity shadow = shadowOf(activity);
    activity.findViewById(R.id.photo).performClick();
    // Consumed here, so the cancelled result below can be checked with assertNull.
    Intent chooser = shadow.getNextStartedActivity();

    // A cancelled choice leads nowhere.
    shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
    assertNull(shadow.getNextStartedActivity());

    shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(IMAGE));
    // peek leaves the crop intent queued, so assertStarted can consume and check it next.
    Intent crop = shadow.peekNextStartedActivityForResult().intent;
    assertEquals(2, shadow.peekNextStartedActivityForResult().requestCode);
    assertStarted(activity, ImageCropActivity.class, IMAGE);

    Uri cropped = Uri.parse("file:///data/cropped.jpg");
    // The crop answers with the cut's Uri as data, and that Uri, not the original, is handed to
    // EditActivity.
    shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
    assertStarted(activity, EditActivity.class, cropped);
    assertNull(shadow.getNextStartedActivity());
  }

  @Test public void sharedOrViewedImageOpensCroppingOrTheEditorForOwnImages() {
    // Only a source equal to the app's own package skips cropping. A missing or foreign source and
    // ACTION_VIEW crop first, and a send without a stream starts nothing.
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, IMAGE);
    assertStarted(start(send), ImageCropActivity.class, IMAGE);

    // The same intent is reused, so each putExtra replaces the previous case's source.
    send.putExtra(DashboardActivity.EXTRA_SOURCE, "com.tornelix.fragment");
    assertStarted(start(send), EditActivity.class, IMAGE);

    send.putExtra(DashboardActivity.EXTRA_SOURCE, "com.other.app");
    assertStarted(start(send), ImageCropActivity.class, IMAGE);

    assertStarted(start(new Intent(Intent.ACTION_VIEW, IMAGE)), ImageCropActivity.class, IMAGE);

    assertNull(shadowOf(start(new Intent(Intent.ACTION_SEND))).getNextStartedActivity());
  }

  @Test public void followPromptShowsOnTheEighthLaunchOnly() {
    // Each start counts as a launch, and the count carries over between activity instances within
    // the test; launches 1 to 7 show no dialog.
    for (int launch = 1; launch <= 7; launch++) {
      start(launcher());
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
    DashboardActivity activity = start(launcher());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    // The positive button starts an ACTION_VIEW intent for the profile page.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent follow = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, follow.getAction());
    assertEquals("http://instagram.com/_u/exampleapp", follow.getDataString());

    // Clears the remembered dialog, so the ninth launch's check sees only a dialog that launch
    // would show.
    ShadowAlertDialog.reset();
    start(launcher());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }
}
