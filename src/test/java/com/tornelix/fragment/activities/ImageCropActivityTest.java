/*
 * Robolectric tests for the crop screen: each starts it on a 1600×1200 JPEG from the shared crop
 * helpers, taps ratio and flip buttons, presses Done and checks the saved file's cut with
 * assertCut. Background work runs on real threads, so step() sleeps briefly and then moves the
 * main looper forward. Polling loops wait for the picture to show, the activity to finish or the
 * spinner to hide, and each gives up after 200 steps. Other tests check that Back cancels, that a
 * failed crop keeps the screen open, and how flip and the ratio buttons change the crop view's
 * effective ratio.
 */
package com.tornelix.fragment.activities;

import static android.os.Looper.getMainLooper;
import static com.tornelix.fragment.functions.CropImageFuncTest.assertCut;
import static com.tornelix.fragment.functions.CropImageFuncTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.tornelix.fragment.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

  /** Starts the screen on a 1600×1200 JPEG and waits until Glide has shown it. */
  private static ImageCropActivity start() throws Exception {
    File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
    // Written into the app cache, which one test later deletes the file from to make the crop
    // fail.
    try (OutputStream out = new FileOutputStream(jpeg)) {
      picture().compress(Bitmap.CompressFormat.JPEG, 95, out);
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class)
        .putExtra(ImageCropActivity.EXTRA_IMAGE_URI, Uri.fromFile(jpeg));
    ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
    // Up to 200 steps, each 25 ms of sleep and 100 ms of looper time, until the bitmap shows.
    for (int i = 0; i < 200 && activity.mCropView.getImageBitmap() == null; i++) step();
    return activity;
  }

  /** Lets background work (Glide, the io scheduler) run and brings the main looper forward. */
  private static void step() throws InterruptedException {
    Thread.sleep(25);
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Taps the views, lets the animations end, taps Done and returns the cropped picture. */
  private static Bitmap crop(int... ids) throws Exception {
    ImageCropActivity activity = start();
    for (int id : ids) {
      activity.findViewById(id).performClick();
      // One second of looper time lets each click's animation finish before the next click.
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
    activity.findViewById(R.id.done).performClick();
    // Done crops in the background and finishes with the file's URI as the result.
    for (int i = 0; i < 200 && !activity.isFinishing(); i++) step();
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    Uri uri = shadow.getResultIntent().getData();
    assertEquals("file", uri.getScheme());
    // The result is a new JPEG in the cache whose name starts with edit_.
    assertTrue(uri.getPath().matches(".*/cache/edit_.*\\.jpg"));
    return BitmapFactory.decodeFile(uri.getPath());
  }

  @Test public void squareCutsTheMiddleOfThePicture() throws Exception {
    Bitmap square = crop(R.id.ratio_1_1);
    // CropImageFunc truncates each side's float size, so one side may come out a pixel short.
    assertEquals(square.getWidth(), square.getHeight(), 1);
    // The height of 1200 limits the square, so it is 1200 wide and centred: (1600 - 1200) / 2 =
    // 200 to 1400.
    assertCut(square, 200, 0, 1400, 1200);
  }

  @Test public void flipped16to9CutsAPortrait9to16() throws Exception {
    // Flipped, 16:9 becomes 9:16; at the full height of 1200 the width is 675, centred from 462.5,
    // which truncates to 462, and ends at 1137.
    assertCut(crop(R.id.ratio_16_9, R.id.flip_ratio), 462, 0, 1137, 1200);
  }

  @Test public void noRatioReturnsTheWholePicture() throws Exception {
    // Choosing no ratio after a square takes the cut back to the whole picture.
    assertCut(crop(R.id.ratio_1_1, R.id.ratio_none), 0, 0, 1600, 1200);
  }

  @Test public void backReturnsCancelled() throws Exception {
    ImageCropActivity activity = start();
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
  }

  @Test public void aFailedCropHidesTheSpinnerAndStaysOpen() throws Exception {
    ImageCropActivity activity = start();
    // With the source gone, the crop fails.
    assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg").delete());
    activity.findViewById(R.id.done).performClick();
    for (int i = 0; i < 200 && activity.loading.getVisibility() == View.VISIBLE; i++) step();
    assertEquals(View.GONE, activity.loading.getVisibility());
    assertFalse(activity.isFinishing());
  }

  @Test public void flipTurnsTheRatioUntilNoneIsChosen() throws Exception {
    ImageCropActivity activity = start();
    assertFalse("no flip for the free ratio", activity.mAspectRotateButton.isEnabled());
    assertFalse("no panning for the free ratio", activity.mCropView.isEnabled());
    click(activity, R.id.ratio_16_9);
    assertTrue(activity.mCropView.isEnabled());
    assertRatio(activity, 16 / 9f);
    click(activity, R.id.flip_ratio);
    assertRatio(activity, 9 / 16f);
    // A flipped ratio shows as the flip button turned 90 degrees.
    assertEquals(90, activity.mAspectRotateButton.getRotation(), 0);
    click(activity, R.id.ratio_3_2);
    // The flip carries over to a newly picked ratio, so 3:2 comes out as 2:3.
    assertRatio(activity, 2 / 3f);
    click(activity, R.id.ratio_1_1);
    assertFalse("no flip for a square", activity.mAspectRotateButton.isEnabled());
    click(activity, R.id.ratio_none);
    // No ratio uses the picture's own 1600 / 1200 = 4/3.
    assertRatio(activity, 4 / 3f);
    // Choosing no ratio also clears the flip, so the 5:4 picked next is not turned.
    assertEquals(0, activity.mAspectRotateButton.getRotation(), 0);
    click(activity, R.id.ratio_5_4);
    assertRatio(activity, 5 / 4f);
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private static void assertRatio(ImageCropActivity activity, float ratio) {
    assertEquals(ratio, activity.mCropView.getEffectiveAspectRatio(), 0.001f);
  }
}
