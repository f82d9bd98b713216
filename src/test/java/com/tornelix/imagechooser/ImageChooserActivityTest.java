/*
 * Drives ImageChooserActivity's three ways of getting an image: a picked content Uri, the camera
 * and the in-app source page served by SourceServer. It also covers the failure dialog. Each
 * success must finish with RESULT_OK and a file: Uri whose bytes equal the input. Answers from the
 * picker, camera and source screen are fed back through ShadowActivity.receiveResult. Content is
 * read from streams registered on the shadow content resolver, and MediaStore is answered by a
 * provider the test registers. Tests wait for the outcome by polling the main looper.
 */
package com.tornelix.imagechooser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.tornelix.stubs.server.SourceServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ImageChooserActivityTest {

    /**
     * Started once for the class; the badge and source tests read from it.
     */
    @BeforeClass public static void startServer() throws IOException {
        SourceServer.start();
    }

    /** Runs main-thread work until the condition holds (the loads run on background threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling then sleeping 20 ms, about 10 s of real time, before the
        // final check fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    static ImageChooserActivity start() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(ImageChooserActivity.class).setup().get();
    }

    /** Chooses a photo, the picker answers with the Uri, and waits for the end or a dialog. */
    static ShadowActivity choose(final ImageChooserActivity activity, Uri picked) throws Exception {
        activity.findViewById(R.id.choose_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Remembers the dialog already showing, so that an old dialog cannot end the wait.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Answers the picker's request with OK and the picked Uri as the result's data.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // Since && binds tighter than ||, the wait ends when the activity is finishing, or when a
        // new dialog is showing that is not a ProgressDialog. ProgressDialog extends AlertDialog,
        // so without that test the copy's progress dialog would end the wait early.
        await(() -> activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadow;
    }

    static byte[] resultBytes(ShadowActivity shadow) throws IOException {
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri uri = shadow.getResultIntent().getData();
        // The result must be a local file, whose path is read directly.
        assertEquals("file", uri.getScheme());
        return Files.readAllBytes(new File(uri.getPath()).toPath());
    }

    @Test public void badgeShowsTheServersCountOfNewItems() throws Exception {
        final ImageChooserActivity activity = start();
        final TextView badge = activity.findViewById(R.id.source_badge);
        await(() -> badge.getVisibility() == View.VISIBLE);
        // Both of this app's items in stubs/data/source/ffas.tsv are newer than the epoch.
        assertEquals("2", badge.getText().toString());
    }

    @Test public void choosePhotoCopiesThePickedContent() throws Exception {
        // Seven known bytes are served at a content Uri, and the copied file must match them
        // exactly.
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ImageChooserActivity activity = start();
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        ShadowActivity shadow = choose(activity, picked);
        assertArrayEquals(bytes, resultBytes(shadow));
    }

    @Test public void loadLeftWhileCopyingIsDeliveredOnReturn() throws Exception {
        byte[] bytes = {3, 1, 4};
        Uri picked = Uri.parse("content://media/external/images/media/5");
        ActivityController<ImageChooserActivity> controller =
                Robolectric.buildActivity(ImageChooserActivity.class).setup();
        final ImageChooserActivity activity = controller.get();
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        activity.findViewById(R.id.choose_photo).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        // The user leaves the app while the photo is copied, then returns.
        controller.pause().stop().restart().start().resume();
        // Only waits for the finish, since no dialog is expected here.
        await(activity::isFinishing);
        assertArrayEquals(bytes, resultBytes(shadow));
    }

    @Test public void takePhotoReturnsTheLocalFileTheCameraWrote() throws Exception {
        // Android turns a camera intent's file:// output into a media Uri by asking MediaStore to
        // scan the file: answer as MediaStore does, noting the file's path.
        final String[] scanned = new String[1];
        ContentProvider mediaStore = new ContentProvider() {
            // Only call() matters. It records the path argument and answers with a content Uri
            // under EXTRA_STREAM; the other methods return null or 0.
            @Override public Bundle call(String method, String arg, Bundle extras) {
                scanned[0] = arg;
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
                return out;
            }
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Attaches the provider under MediaStore's authority and registers it, so resolver calls
        // for that authority reach it.
        mediaStore.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        ImageChooserActivity activity = start();
        activity.findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // scanned[0] is read straight after the click, so the activity must already have sent the
        // file path to MediaStore while starting the camera; otherwise new File(null) throws.
        File local = new File(scanned[0]);

        byte[] photo = {9, 8, 7};
        // Writes the photo to the recorded path, as the camera would.
        Files.write(local.toPath(), photo);
        // The camera answers with no data intent, so the activity has to use the file it chose. It
        // finishes at once, with no waiting.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertArrayEquals(photo, resultBytes(shadowOf(activity)));
        // The result is the file: Uri of that same path.
        assertEquals(Uri.fromFile(local), shadowOf(activity).getResultIntent().getData());
    }

    @Test public void sourceReturnsTheImageDownloadedFromTheServer() throws Exception {
        ImageChooserActivity activity = start();
        activity.findViewById(R.id.source).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The source screen is built from the intent the chooser started.
        SourceActivity source = Robolectric.buildActivity(SourceActivity.class, intent).setup().get();

        // The WebView loads nothing here: fetch its page and tap its first download-in-app link.
        WebView web = source.source.getWebview();
        String page = shadowOf(web).getLastLoadedUrl();
        // Fetches the page from the local server with OkHttp, because the shadowed WebView never
        // loads it.
        String html = new OkHttpClient().newCall(new Request.Builder().url(page).build()).execute().body().string();
        // Takes the first href ending in download-in-app=true.
        Matcher link = Pattern.compile("href=\"([^\"]*download-in-app=true)\"").matcher(html);
        assertTrue(link.find());
        // Such a link is handled by the activity and closes the source screen with a result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertTrue(source.isFinishing());

        ShadowActivity shadow = shadowOf(activity);
        // Passes the source screen's code and result intent back to the chooser, which then
        // downloads the image.
        shadow.receiveResult(intent, shadowOf(source).getResultCode(), shadowOf(source).getResultIntent());
        await(activity::isFinishing);
        // Uri paths leave out the query, so a link whose path ends in /images/a.jpg gives a.jpg
        // for the server-side file to compare with.
        String image = Uri.parse(link.group(1)).getLastPathSegment();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/source/images", image)), resultBytes(shadow));
    }

    @Test public void sourceKeepsItsOwnPagesAndOpensOtherLinksOutside() {
        SourceActivity source = Robolectric.buildActivity(SourceActivity.class).setup().get();
        WebView web = source.source.getWebview();
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Links on the source host load in place, as does another host's link carrying
        // stay-in-embed=1. Other https and mailto links each start an ACTION_VIEW activity with
        // the same URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://source.example/about"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://other.example/a?stay-in-embed=1"));
        for (String url : new String[] {"https://other.example/a", "mailto:team@source.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent view = shadowOf(source).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // Opening links outside must not close the source screen.
        assertFalse(source.isFinishing());
    }

    /** The chosen Uri's failure: the dialog shows, and its OK button finishes with the code. */
    static void assertFailure(Uri uri, int expectedCode) throws Exception {
        ImageChooserActivity activity = start();
        // Only content Uris get a stream, one whose first read throws; other schemes fail on their
        // own.
        if ("content".equals(uri.getScheme())) {
            shadowOf(activity.getContentResolver()).registerInputStream(uri, new InputStream() {
                @Override public int read() throws IOException {
                    throw new IOException("unreadable");
                }
            });
        }
        // choose() returns here once the failure dialog is up.
        choose(activity, uri);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.ic__download_failed_title), shadowOf(dialog).getTitle());
        // The dialog waits for the user: the screen stays open until its button is pressed.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Lets the button's click work run before the finish is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(expectedCode, shadowOf(activity).getResultCode());
    }

    @Test public void failuresShowTheDialogAndReturnTheirCodes() throws Exception {
        // An unreadable content stream and an http image the server does not serve both cancel. An
        // ftp Uri instead returns the activity's own no-handler code.
        assertFailure(Uri.parse("content://media/external/images/media/8"), Activity.RESULT_CANCELED);
        assertFailure(Uri.parse("http://source.example/images/missing.jpg"), Activity.RESULT_CANCELED);
        assertFailure(Uri.parse("ftp://source.example/a.jpg"), ImageChooserActivity.RESULT_NO_HANDLER);
    }
}
