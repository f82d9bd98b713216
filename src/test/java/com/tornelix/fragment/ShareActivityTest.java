package com.tornelix.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

  private static void addApp(Application app, String pkg, String label) {
    ShadowPackageManager spm = shadowOf(app.getPackageManager());
    ComponentName c = new ComponentName(pkg, pkg + ".Share");
    ActivityInfo ai = new ActivityInfo(spm.addActivityIfNotPresent(c));
    ai.nonLocalizedLabel = label;
    spm.addOrUpdateActivity(ai);
    spm.addIntentFilterForActivity(c, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
  }

  /** The cells of the share view's preferred (1) or other (3) list. */
  static List<TextView> cells(ShareActivity a, int list) {
    // Walks fixed child positions: content's first child is the share view, and its first child
    // holds the lists at positions 1 and 3, each made of rows of TextView cells. A layout change
    // at these positions breaks the casts.
    ViewGroup share = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    ViewGroup rows = (ViewGroup) ((ViewGroup) share.getChildAt(0)).getChildAt(list);
    List<TextView> cells = new ArrayList<>();
    for (int r = 0; r < rows.getChildCount(); r++) {
      ViewGroup row = (ViewGroup) rows.getChildAt(r);
      for (int c = 0; c < row.getChildCount(); c++) cells.add((TextView) row.getChildAt(c));
    }
    return cells;
  }

  private static List<String> titles(List<TextView> cells) {
    List<String> titles = new ArrayList<>();
    for (TextView cell : cells) titles.add(cell.getText().toString());
    return titles;
  }

  @Test public void listsThisAppFirstThenSaveToDiskAndSaves() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    addApp(app, "com.example.alpha", "Alpha");
    addApp(app, "com.instagram.android", "Instagram");
    File jpeg = new File(app.getCacheDir(), "export.jpg");
    // Three bytes, not a real JPEG; only the saved copy's length is compared.
    Files.write(jpeg.toPath(), new byte[] {1, 2, 3});
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg));
    // The send intent travels wrapped in EXTRA_INTENT, the same shape MainActivityTest reads back
    // from the export's chooser.
    ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
        new Intent(app, ShareActivity.class).putExtra(Intent.EXTRA_INTENT, send)).setup().get();

    // The preferred list holds the app's own two entries, then the second registered app; the
    // first registered app lands in list 3.
    assertEquals(Arrays.asList("Refragment", "Save to disk", "Instagram"), titles(cells(a, 1)));
    assertEquals(Arrays.asList("Alpha"), titles(cells(a, 3)));

    // Index 1 is Save to disk. idle runs any work the click posted before the file checks.
    cells(a, 1).get(1).performClick();
    shadowOf(getMainLooper()).idle();
    File[] saved = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), "Fragment").listFiles();
    assertEquals(1, saved.length);
    assertEquals(3, saved[0].length());
    assertFalse(jpeg.exists());
    assertEquals(app.getString(R.string.saved_to_disk), ShadowToast.getTextOfLatestToast());
    assertTrue(a.isFinishing());
  }
}
