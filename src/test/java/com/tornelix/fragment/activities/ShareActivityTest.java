/*
 * Robolectric tests of the share screen. Before each test, an 8×8 JPEG is written into the app's
 * exports folder. A test may register fake share targets with the shadow package manager, then
 * starts ShareActivity with an ACTION_SEND intent and reads or clicks the cells of its share view.
 * The helpers walk the view tree by fixed child positions: child 0 of the share view holds the
 * rate view at index 0, the preferred list at 1 and the other list at 3, and each list is made of
 * rows of ShareViewIcon cells. Saved pictures are looked for under Pictures/Fragment in external
 * storage.
 */
package com.tornelix.fragment.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import com.tornelix.common.util.AppRater;
import com.tornelix.common.view.ShareViewIcon;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
  /**
   * The upsell cell's exact text, newline included; titles and pick compare cell text with equals,
   * so this must match character for character.
   */
  private static final String UPSELL = "Try Shift\nAlso by Tornelix";
  private Application app;
  private File jpeg;
  /**
   * Set by start; cells, pick and the assertions read it, so it stays null until start has been
   * called.
   */
  private ShareActivity activity;

  @Before public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    File exports = new File(app.getFilesDir(), "exports");
    exports.mkdirs();
    // The file exists at the start of every test, so saveToDiskWithPermissionMovesTheFileAndToasts
    // can check that it is gone afterwards.
    jpeg = new File(exports, "export.jpg");
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
  }

  private void addApp(String pkg, String label) {
    ShadowPackageManager spm = shadowOf(app.getPackageManager());
    ComponentName c = new ComponentName(pkg, pkg + ".Share");
    // addActivityIfNotPresent returns the registered info; the copy gets the label and is written
    // back by addOrUpdateActivity, because the label alone changes nothing registered.
    ActivityInfo ai = new ActivityInfo(spm.addActivityIfNotPresent(c));
    ai.nonLocalizedLabel = label;
    spm.addOrUpdateActivity(ai);
    spm.addIntentFilterForActivity(c, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
  }

  /**
   * The real send intent travels inside EXTRA_INTENT, and setup() takes the activity through
   * create, start and resume before any cell is read.
   */
  private ShareActivity start(Uri stream) {
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
        .putExtra(Intent.EXTRA_STREAM, stream);
    Intent intent = new Intent(app, ShareActivity.class).putExtra(Intent.EXTRA_INTENT, send);
    activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    return activity;
  }

  /** Cells of the preferred (1) or the other (3) list of the share view. */
  private List<ShareViewIcon> cells(int list) {
    // The 1 or 3 passed in picks the list under the share view's first child; other indices reach
    // other children and fail the cast or the layout this code expects.
    ViewGroup rows = (ViewGroup) ((ViewGroup) activity.getShareView().getChildAt(0)).getChildAt(list);
    List<ShareViewIcon> cells = new ArrayList<>();
    for (int r = 0; r < rows.getChildCount(); r++) {
      ViewGroup row = (ViewGroup) rows.getChildAt(r);
      // Flattens the rows left to right and top to bottom, so a title's position in titles(list)
      // is its reading order on screen.
      for (int c = 0; c < row.getChildCount(); c++) cells.add((ShareViewIcon) row.getChildAt(c));
    }
    return cells;
  }

  private List<String> titles(int list) {
    List<String> titles = new ArrayList<>();
    for (ShareViewIcon cell : cells(list)) titles.add(cell.getText().toString());
    return titles;
  }

  /**
   * Tries the preferred list before the other one and clicks the first cell whose text matches
   * exactly, then idles the main looper so any work the click posted runs before the caller checks
   * results.
   */
  private void pick(String title) {
    for (int list : new int[] {1, 3}) {
      for (ShareViewIcon cell : cells(list)) {
        if (cell.getText().toString().equals(title)) {
          cell.performClick();
          shadowOf(Looper.getMainLooper()).idle();
          return;
        }
      }
    }
    // Reached only when no cell matched, so the failure names the missing title.
    throw new AssertionError("no cell " + title);
  }

  private File[] savedFiles() {
    File dir = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), "Fragment");
    File[] files = dir.listFiles();
    // listFiles gives null when the folder does not exist yet, which counts as nothing saved.
    return files == null ? new File[0] : files;
  }

  @Test public void listsThisAppSaveAndUpsellFirstThenOthersByTitle() {
    addApp("com.example.zebra", "Zebra");
    addApp("com.instagram.android", "Instagram");
    addApp("com.example.alpha", "Alpha");
    start(Uri.fromFile(jpeg));
    // Instagram joins the preferred list although it was registered between the other two, and the
    // remaining apps are sorted by title, Alpha before Zebra.
    assertEquals(Arrays.asList("Refragment", "Save to disk", UPSELL, "Instagram"), titles(1));
    assertEquals(Arrays.asList("Alpha", "Zebra"), titles(3));
    // A first start has too few launches for the rate prompt.
    assertEquals(View.GONE, ((ViewGroup) activity.getShareView().getChildAt(0)).getChildAt(0).getVisibility());
  }

  @Test public void pickingAnAppStartsItWithTheStream() {
    addApp("com.example.alpha", "Alpha");
    Uri stream = Uri.fromFile(jpeg);
    start(stream);
    pick("Alpha");
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Share"), started.getComponent());
    assertEquals(Intent.ACTION_SEND, started.getAction());
    assertEquals(stream, started.getParcelableExtra(Intent.EXTRA_STREAM));
    assertTrue(activity.isFinishing());
  }

  @Test public void saveToDiskWithPermissionMovesTheFileAndToasts() {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    start(Uri.fromFile(jpeg));
    pick("Save to disk");
    File[] saved = savedFiles();
    assertEquals(1, saved.length);
    // Expects FRAGMENT_, eight digits, an underscore, six digits, an underscore, any number of
    // digits, then .jpg.
    assertTrue(saved[0].getName().matches("FRAGMENT_\\d{8}_\\d{6}_\\d*\\.jpg"));
    assertTrue(saved[0].length() > 0);
    // A file stream is moved rather than copied, so the export no longer exists.
    assertFalse(jpeg.exists());
    assertEquals("Saved to Pictures/Fragment", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test public void saveWaitsForTheStoragePermissionAndSavesOnGrant() {
    start(Uri.fromFile(jpeg));
    pick("Save to disk");
    assertEquals(0, savedFiles().length);
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // Without a granted permission, the click only requests WRITE_EXTERNAL_STORAGE and writes
    // nothing yet.
    assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    // A denied answer leaves nothing saved; the grant on the next line makes the save go ahead,
    // giving exactly one file.
    activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(0, savedFiles().length);
    activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(1, savedFiles().length);
  }

  @Test public void savesAContentUriStreamByCopying() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // A FileProvider content URI cannot be moved as a file, so the saved size equal to the
    // source's shows its bytes were copied.
    start(FileProvider.getUriForFile(app, "com.tornelix.fragment.fileprovider", jpeg));
    pick("Save to disk");
    File[] saved = savedFiles();
    assertEquals(1, saved.length);
    assertEquals(jpeg.length(), saved[0].length());
  }

  @Test public void upsellOpensItsStoreUrl() {
    start(Uri.fromFile(jpeg));
    pick(UPSELL);
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=com.tornelix.shift&referrer="
        + "utm_source%3Dcom.tornelix.fragment%26utm_medium%3Dexport_banner", view.getDataString());
  }

  @Test public void withShiftInstalledAndEveryTargetPreferredThereIsNoUpsellAndNoOtherList() {
    // With Shift installed, its own cell takes the upsell's place, and there is no other target to
    // fill the second list.
    addApp("com.tornelix.shift", "Shift");
    start(Uri.fromFile(jpeg));
    assertEquals(Arrays.asList("Refragment", "Save to disk", "Shift"), titles(1));
    assertTrue(titles(3).isEmpty());
  }

  @Test public void withoutTargetIntentItFinishes() {
    // Only create runs; with no EXTRA_INTENT the activity finishes without starting anything, and
    // destroy tears it down.
    ActivityController<ShareActivity> controller =
        Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)).create();
    assertTrue(controller.get().isFinishing());
    assertNull(shadowOf(controller.get()).getNextStartedActivity());
    controller.destroy();
  }

  @Test public void rateViewShowsAfterEnoughLaunchesWigglesOnceAndOpensTheStore() {
    // Three tracked launches are enough for the rate view to show.
    for (int i = 0; i < 3; i++) AppRater.trackAppLaunch(app);
    start(Uri.fromFile(jpeg));
    View rate = ((ViewGroup) activity.getShareView().getChildAt(0)).getChildAt(0);
    assertEquals(View.VISIBLE, rate.getVisibility());
    // Lets a second of posted work run, during which the rate view wiggles and records has_wiggled
    // in the default preferences.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("has_wiggled", false));
    rate.performClick();
    assertEquals("market://details?id=com.tornelix.fragment",
        shadowOf(activity).getNextStartedActivity().getDataString());
    // Once the store has been opened from the rate view, AppRater no longer asks to prompt under
    // the "rating" key.
    assertFalse(AppRater.shouldPrompt(app, "rating", 3, 0));
  }
}
