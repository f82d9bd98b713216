/*
 * Exercises StoreActivity against a StoreServer that is started once for the whole class from
 * stubs/data/store. The WebView is shadowed so that every loadUrl is recorded, which lets tests
 * read the javascript calls the activity pushes to the page. open() sets the activity up and
 * reports the page as loaded, and tests then follow page links through the WebViewClient. await()
 * polls the main looper until a condition holds. The recorded URLs and the purchase answer are
 * static state shared by all tests; unpaid() resets both after each test, so any test that needs a
 * paid purchase must set it first.
 */
package com.tornelix.fragment.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tornelix.fragment.R;
import com.tornelix.fragment.activities.EditActivity;
import com.tornelix.fragment.model.Pack;
import com.tornelix.stubs.server.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreActivityTest.RecordingWebView.class)
public class StoreActivityTest {

  /**
   * Tests build their link URLs by appending a query to this address, and
   * recreatedScreenIsSetUpAgain expects the activity's first load to start with it followed by
   * ?app-embed=true.
   */
  private static final String PAGE = "https://store.example/iap/fragment";

  /** Keeps every url the webview is asked to load, the page's javascript calls among them. */
  @Implements(WebView.class)
  public static class RecordingWebView extends ShadowWebView {
    /**
     * Static, so it collects loads from every WebView across tests; it is cleared after each test,
     * and some tests also clear it mid-test so that pushed() only sees later calls.
     */
    static final List<String> loaded = new ArrayList<>();

    /**
     * Calls super so the base shadow still tracks the last loaded URL, which open() passes to
     * onPageFinished.
     */
    @Implementation @Override protected void loadUrl(String url) {
      loaded.add(url);
      super.loadUrl(url);
    }
  }

  /**
   * One server for all tests in the class, stopped after the last one.
   */
  private static StoreServer server;

  @BeforeClass public static void startServer() throws Exception {
    server = new StoreServer(new File("stubs/data/store")).start(false);
  }

  @AfterClass public static void stopServer() {
    server.stop();
  }

  /**
   * Runs after every test: switches purchases back to billing unavailable and empties the recorded
   * URLs, so a paid setting or old pushes cannot leak into the next test.
   */
  @After public void unpaid() throws Exception {
    setPurchaseResponse(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
    RecordingWebView.loaded.clear();
  }

  /** The billing stand-in's answer to purchases: only a test changes it. */
  private static void setPurchaseResponse(int response) throws Exception {
    // Reflection on a static field: setInt takes null as the instance. If the field is renamed,
    // getDeclaredField throws and every test that calls this fails.
    Field field = OpenIabHelper.class.getDeclaredField("purchaseResponse");
    field.setAccessible(true);
    field.setInt(null, response);
  }

  /** Opens the store and lets its page finish loading, as the webview would. */
  private static ActivityController<StoreActivity> open() {
    // Uses the same kind of explicit intent the editor would send, with no extras.
    return open(new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class));
  }

  private static ActivityController<StoreActivity> open(Intent intent) {
    // setup() takes the activity through create, start and resume before the page is reported as
    // finished.
    ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class, intent).setup();
    WebView web = controller.get().store.getWebview();
    ShadowWebView shadow = Shadow.extract(web);
    // The shadowed WebView loads nothing by itself, so the test calls onPageFinished with the URL
    // the activity loaded, which starts whatever the activity does once its page is ready.
    shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    // Moves the main looper's clock on by 100 ms so that work posted with short delays also runs.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    return controller;
  }

  private static void await(Callable<Boolean> done) throws Exception {
    // Up to 200 rounds, each sleeping 20 ms of real time and advancing the looper by 50 ms, which
    // gives roughly 4 s of real time and 10 s of looper time.
    for (int i = 0; i < 200 && !done.call(); i++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    // Checks once more so that a timeout fails the test here and does not pass silently.
    assertTrue(done.call());
  }

  /** The last javascript call to the page naming hook, or null. */
  private static String pushed(String hook) {
    String found = null;
    // Keeps overwriting found, so the result is the last match. For example,
    // pushed("updateIAPData") returns the newest URL starting with
    // javascript:EmbedHooks.updateIAPData.
    for (String url : RecordingWebView.loaded) {
      found = url.startsWith("javascript:EmbedHooks." + hook) ? url : found;
    }
    return found;
  }

  private static boolean click(StoreActivity activity, String url) {
    WebView web = activity.store.getWebview();
    // True means the activity handled the link itself; false lets the WebView load it in place.
    return ((ShadowWebView) Shadow.extract(web)).getWebViewClient().shouldOverrideUrlLoading(web, url);
  }

  private static List<String> installedTitles(StoreActivity activity) {
    List<String> titles = new ArrayList<>();
    // Reads only the rows currently laid out as children of the list, in display order.
    for (int i = 0; i < activity.list.getChildCount(); i++) {
      titles.add(((TextView) activity.list.getChildAt(i).findViewById(R.id.title)).getText().toString());
    }
    return titles;
  }

  @Test public void installedTabListsTheDefaultPackAndTappingItSwitchesTheEditorToIt()
      throws Exception {
    // Builds the editor first and opens the store from the intent the editor starts for a result,
    // so the result path runs as it does in the app.
    Application app = RuntimeEnvironment.getApplication();
    ConfigurationInfo gles2 = new ConfigurationInfo();
    // reqGlEsVersion keeps the major version in its upper sixteen bits, so this reports GL ES 2.0
    // to the shadowed ActivityManager.
    gles2.reqGlEsVersion = 0x20000;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setDeviceConfigurationInfo(gles2);
    // Writes a real 64×48 JPEG into the cache directory for the editor's image URI to point at.
    File photo = new File(app.getCacheDir(), "photo.jpg");
    try (FileOutputStream out = new FileOutputStream(photo)) {
      Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
        .putExtra(EditActivity.EXTRA_IMAGE_URI, Uri.fromFile(photo))).setup().get();
    ViewGroup selector = (ViewGroup) edit.findViewById(R.id.fragment_selector_container);
    // Keeps the selector's current first child so it can later be compared with the one the new
    // pack produces.
    View before = selector.getChildAt(0);
    edit.findViewById(R.id.pack_store).performClick();
    ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();

    // The store must list only the built-in Basic pack; tapping its row finishes the screen with
    // the pack's identifier as SELECTED_PACK.
    StoreActivity activity = open(request.intent).get();
    assertEquals("[Basic]", installedTitles(activity).toString());
    activity.list.getChildAt(0).performClick();
    assertTrue(activity.isFinishing());
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("basic", result.getStringExtra(StoreActivity.SELECTED_PACK));

    // Hands the store's code and result intent back to the editor as the answer to its original
    // request.
    shadowOf(edit).receiveResult(request.intent, shadowOf(activity).getResultCode(), result);
    // The tool strip rebuilt its model selector for the chosen pack.
    assertNotSame(before, selector.getChildAt(0));
  }

  @Test public void pushesTheServersPacksAndPricesToThePage() throws Exception {
    open();
    await(() -> pushed("updateIAPData") != null);
    String data = pushed("updateIAPData");
    // The failure message prints the whole pushed call. Crystal comes from the server with its
    // price, and Basic is marked installed.
    assertTrue(data, data.contains("\"identifier\":\"crystal\"") && data.contains("\"price\":\"$0.99\""));
    assertTrue(data, data.contains("\"identifier\":\"basic\"") && data.contains("\"state\":\"installed\""));
    // The whole call must match exactly, argument included.
    assertEquals("javascript:EmbedHooks.setForeverUnlock(false)", pushed("setForeverUnlock"));
  }

  @Test public void purchaseLinkIsRefusedByBillingAndReported_alsoAfterTheScreenWasStopped()
      throws Exception {
    ActivityController<StoreActivity> controller = open();
    StoreActivity activity = controller.get();
    await(() -> pushed("updateIAPData") != null);
    // The toast text expected each time billing refuses a purchase, with the activity's own format
    // string.
    String refused = activity.getString(R.string.pack_store_purchase_failed, "Billing is unavailable.");
    // A purchase link is handled by the activity rather than loaded, and it leads to exactly one
    // toast.
    assertTrue(click(activity, PAGE + "?purchase=crystal"));
    await(() -> ShadowToast.shownToastCount() == 1);
    assertEquals(refused, ShadowToast.getTextOfLatestToast());

    // Stops and restarts the same instance, then checks that a second purchase attempt is still
    // reported.
    controller.pause().stop().restart().start().resume();
    assertTrue(click(activity, PAGE + "?purchase=crystal"));
    await(() -> ShadowToast.shownToastCount() == 2);
    assertEquals(refused, ShadowToast.getTextOfLatestToast());
    // Neither refusal may install the pack.
    assertFalse(activity.packManager.isInstalled("crystal"));
  }

  @Test public void paidPurchaseDownloadsInstallsAndListsThePack() throws Exception {
    setPurchaseResponse(IabHelper.BILLING_RESPONSE_RESULT_OK);
    StoreActivity activity = open().get();
    await(() -> pushed("updateIAPData") != null);
    // Clears the recording so that the wait below can only be met by a push made after the
    // purchase.
    RecordingWebView.loaded.clear();

    assertTrue(click(activity, PAGE + "?purchase=crystal"));
    // Done when the page has been pushed fresh data and the loading overlay is hidden again.
    await(() -> pushed("updateIAPData") != null && activity.loading.getVisibility() == View.GONE);
    // The overlay keeps its last message after hiding, so it still shows the single-pack download
    // text.
    assertEquals(activity.getString(R.string.pack_store_downloading_single_pack),
        activity.loadingMessage.getText().toString());
    assertEquals("[Basic, Crystal]", installedTitles(activity).toString());
    assertTrue(pushed("updateIAPData").contains("\"identifier\":\"crystal\",\"title\":\"Crystal\""));
    // Index 1 is the pack listed after Basic, at index 0, as the title list above shows.
    Pack crystal = activity.packManager.getPack(1);
    assertEquals("octahedron", activity.packManager.getModel(crystal, "octahedron").name());
    // The pack has at least two models, and the second one's active icon must exist on disk as a
    // file.
    assertTrue(new File(activity.packManager.getActiveIcon(crystal, crystal.models().get(1))).isFile());
  }

  @Test public void purchasePaidWhileItsDialogStoppedTheScreenInstallsThePackOnReturn()
      throws Exception {
    setPurchaseResponse(IabHelper.BILLING_RESPONSE_RESULT_OK);
    ActivityController<StoreActivity> controller = open();
    StoreActivity activity = controller.get();
    // Clicks purchase and stops the screen without waiting, as a billing dialog would, so the
    // purchase completes while the screen is stopped.
    assertTrue(click(activity, PAGE + "?purchase=crystal"));
    controller.pause().stop();
    controller.restart().start().resume();
    // Only the install matters here; it has to finish after the screen has resumed.
    await(() -> activity.packManager.isInstalled("crystal"));
  }

  @Test public void downloadErrorHidesTheOverlayAndClearsItsState() throws Exception {
    setPurchaseResponse(IabHelper.BILLING_RESPONSE_RESULT_OK);
    StoreActivity activity = open().get();
    // No such pack on the server: the overlay's message is set, then the error hides it.
    assertTrue(click(activity, PAGE + "?purchase=unknown"));
    // A non-empty message shows the overlay was used; the GONE view shows the error handling hid
    // it again.
    await(() -> activity.loadingMessage.length() > 0 && activity.loading.getVisibility() == View.GONE);
    // The loading flag must also be reset so that a later purchase can show the overlay again.
    assertFalse(activity.isLoading);
    // The failed download adds nothing to the list.
    assertEquals("[Basic]", installedTitles(activity).toString());
  }

  @Test public void pageLinksLoadInPlaceOpenOutsideOrHideTheTabs() throws Exception {
    StoreActivity activity = open().get();
    // The store's own pages load in place, as does another host's link carrying
    // stay-in-embed=true; any other outside link is handed to an ACTION_VIEW activity with the
    // same URL.
    assertFalse(click(activity, PAGE + "?page=2"));
    assertFalse(click(activity, "https://other.example/help?stay-in-embed=true"));
    assertTrue(click(activity, "https://www.example.com/terms"));
    Intent external = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, external.getAction());
    assertEquals("https://www.example.com/terms", external.getDataString());

    // A hide-tabs link is handled by the activity; the tabs then move up out of view and come back
    // to zero. Both are awaited because the translation takes looper time.
    assertTrue(click(activity, PAGE + "?hide-tabs=true"));
    await(() -> activity.tabs.getTranslationY() < 0);
    assertTrue(click(activity, PAGE + "?hide-tabs=false"));
    await(() -> activity.tabs.getTranslationY() == 0);
    // Neither hide-tabs link may have started an outside activity.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test public void recreatedScreenIsSetUpAgain() {
    ActivityController<StoreActivity> controller = open();
    // Cleared before recreating so that entry 0 is the new instance's first load.
    RecordingWebView.loaded.clear();
    // recreate() returns a new activity instance; open() does not run for it, so the page is never
    // reported finished.
    StoreActivity activity = controller.recreate().get();
    assertEquals(activity.getString(R.string.select_pack), String.valueOf(activity.toolbar.getTitle()));
    assertEquals(2, activity.tabs.getTabCount());
    // One installed pack, Basic, in the adapter.
    assertEquals(1, activity.list.getAdapter().getItemCount());
    assertTrue(RecordingWebView.loaded.get(0).startsWith(PAGE + "?app-embed=true"));
    // The new WebView's client must route links just as the first one did.
    assertFalse(click(activity, PAGE + "?page=2"));
  }
}
