package com.tornelix.common.imagechooser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import com.tornelix.stubs.server.InstagramServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserActivityTest {

  private final ImageChooserActivity activity = Robolectric.setupActivity(ImageChooserActivity.class);

  /** Taps a row of the source list and answers the request it starts with the given data. */
  private Intent choose(int row, Intent data) throws InterruptedException {
    ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    list.performItemClick(null, row, row);
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    for (int n = 0; n < 250 && !activity.isFinishing(); n++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idle();
    }
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return request.intent;
  }

  @Test
  public void pickedImageIsCopiedAndItsUriReturned() throws Exception {
    Uri picked = Uri.parse("content://downloads/public_downloads/7");
    byte[] bytes = {1, 2, 3, 4};
    shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));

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
}
