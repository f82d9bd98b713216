/*
 * Drives MainActivity end to end under Robolectric with native graphics. A shadowed GLES20 counts
 * indices drawn and GPU objects still alive. A 64×48 JPEG written before each test is either
 * picked from the gallery or served over HTTPS by an InstagramServer, and the tests follow it
 * through the crop, edit, export and share screens. The helpers build the activity, click a view
 * and advance the main looper, and poll a condition while background work runs. openCrop chains
 * pick, await and draw, so the crop view holds a bitmap before a test acts on it.
 */
package com.tornelix.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tornelix.fragment.activities.DashboardActivity;
import com.tornelix.fragment.activities.EditActivity;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.view.ScrollingToolView;
import com.tornelix.fragment.widget.ImageCropView;
import com.tornelix.stubs.server.InstagramServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap, Canvas and JPEG compression do real pixel work, which the
 * size and colour checks rely on. The Gpu shadow replaces GLES20 for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainActivityTest.Gpu.class)
public class MainActivityTest {

  /**
   * A GPU with 4096 as every limit; it counts the indices drawn, and the textures, framebuffers and
   * renderbuffers made and not yet deleted.
   */
  @Implements(GLES20.class)
  public static class Gpu extends ShadowGLES20 {
    /**
     * Sum of the count argument of each glDrawElements call. It is static and never reset by the
     * class itself, so a test sets it to zero right before the frame it measures.
     */
    static int drawnIndices;
    /**
     * Each gen call adds n under its key and each delete subtracts n, so a value is the number
     * made minus the number deleted since the map was last cleared. A key is absent until its
     * first gen or delete call.
     */
    static final Map<String, Integer> live = new HashMap<>();

    /**
     * Only the count changes: the ids array is not filled in, so the code under test keeps
     * whatever values it passed in.
     */
    @Implementation protected static void glGenTextures(int n, int[] ids, int offset) {
      live.merge("textures", n, Integer::sum);
    }

    @Implementation protected static void glDeleteTextures(int n, int[] ids, int offset) {
      live.merge("textures", -n, Integer::sum);
    }

    @Implementation protected static void glGenFramebuffers(int n, int[] ids, int offset) {
      live.merge("framebuffers", n, Integer::sum);
    }

    @Implementation protected static void glDeleteFramebuffers(int n, int[] ids, int offset) {
      live.merge("framebuffers", -n, Integer::sum);
    }

    @Implementation protected static void glGenRenderbuffers(int n, int[] ids, int offset) {
      live.merge("renderbuffers", n, Integer::sum);
    }

    @Implementation protected static void glDeleteRenderbuffers(int n, int[] ids, int offset) {
      live.merge("renderbuffers", -n, Integer::sum);
    }

    @Implementation protected static void glGetIntegerv(int name, int[] params, int offset) {
      params[offset] = 4096;
    }

    @Implementation protected static String glGetString(int name) {
      return "";
    }

    @Implementation protected static void glDrawElements(int mode, int count, int type,
        java.nio.Buffer indices) {
      // count is the number of indices in that call, so after one frame this equals the index
      // total of everything drawn with glDrawElements.
      drawnIndices += count;
    }
  }

  /**
   * Written by setUp into the application's cache directory. Tests pick it by file Uri or copy it
   * into a server folder.
   */
  private File jpeg;

  /** A 64×48 picture, blue with a red top-left corner. */
  @Before public void setUp() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    ConfigurationInfo gles2 = new ConfigurationInfo();
    gles2.reqGlEsVersion = 0x20000;
    // The shadowed ActivityManager hands this configuration to getDeviceConfigurationInfo callers,
    // so a GL ES version check reads the reqGlEsVersion set here.
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setDeviceConfigurationInfo(gles2);
    Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.BLUE);
    // Fills x 0..15, y 0..15. The rotation test looks for this red square at the top right after
    // the turn.
    for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) b.setPixel(x, y, Color.RED);
    jpeg = new File(app.getCacheDir(), "picture.jpg");
    try (FileOutputStream out = new FileOutputStream(jpeg)) {
      // Quality 100 keeps the JPEG colour error small. Even so, the rotation test only checks red
      // above 200 and blue below 60 rather than exact colours.
      b.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
  }

  /**
   * Returns the controller rather than the activity, so a test can pause, resume or recreate it.
   * setup runs the activity through create, start, resume and visible.
   */
  private static ActivityController<MainActivity> controller(Intent intent) {
    return Robolectric.buildActivity(MainActivity.class, intent).setup();
  }

  private static MainActivity start(Intent intent) {
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  /**
   * The fragment now in R.id.container, or null if none. The tests tell screens apart by this
   * fragment's type.
   */
  private static Fragment shown(Activity a) {
    return a.getFragmentManager().findFragmentById(R.id.container);
  }

  /** Lets background work run and the main looper catch up until the condition holds. */
  private static void await(BooleanSupplier done) throws InterruptedException {
    // Up to 200 rounds of a 20 ms real sleep plus 100 ms of looper time: about 4 s of wall clock
    // and 20 s of simulated time before the assertion below fails. The sleep lets threads outside
    // the looper progress, and idleFor runs main-thread tasks due in that window.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    // Checked once more so a condition that never held fails here instead of returning quietly.
    assertTrue(done.getAsBoolean());
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
    // Advances the main looper a second so work posted or delayed by the click has run before the
    // caller checks the result.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** Draws the view as the screen would (the crop view loads and fits its picture then). */
  private static void draw(View v) {
    // Needs a laid-out view, because Bitmap.createBitmap throws on a zero width or height.
    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
  }

  /** Picks the picture at that Uri in the gallery. */
  private static void pick(MainActivity a, Uri picked) {
    click(a, R.id.photo);
    // The photo click starts an activity for a result. After checking that it asks for
    // ACTION_GET_CONTENT, the test answers it as the gallery would, with RESULT_OK and the Uri as
    // data.
    Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
  }

  /** Picks the picture at that Uri in the gallery and waits for the crop screen to show it. */
  private ImageCropView openCrop(MainActivity a, Uri picked) throws Exception {
    pick(a, picked);
    // Loading the picked picture can take a download, so the crop fragment is polled for rather
    // than expected at once.
    await(() -> shown(a) instanceof ImageCropFragment);
    ImageCropView crop = a.findViewById(R.id.crop_view);
    draw(crop);
    // A draw pass and an onPreDraw dispatch both come before getBitmap is read, and the assertion
    // requires the bitmap to be set by then.
    crop.getViewTreeObserver().dispatchOnPreDraw();
    assertNotNull(crop.getBitmap());
    return crop;
  }

  @Test public void actionMainShowsTheDashboard() {
    assertTrue(shown(start(new Intent(Intent.ACTION_MAIN))) instanceof DashboardFragment);
  }

  @Test public void galleryPictureIsCroppedAndDoneOpensTheEditorWithTheCut() throws Exception {
    MainActivity a = start(new Intent(Intent.ACTION_MAIN));
    ImageCropView crop = openCrop(a, Uri.fromFile(jpeg));
    // A 1:1 ratio on a 64×48 picture gives a largest square of 48×48, which the size checks below
    // expect within one pixel.
    click(a, R.id.ratio_1_1);
    // Draws again after the ratio change, so the view is laid out for it when done reads the cut.
    draw(crop);
    click(a, R.id.done);
    await(() -> shown(a) instanceof EditFragment);
    // The editor receives the cut as the "image" Uri argument, and its path is decoded directly as
    // a file.
    Uri cut = shown(a).getArguments().getParcelable("image");
    Bitmap square = BitmapFactory.decodeFile(cut.getPath());
    assertEquals(square.getWidth(), square.getHeight());
    // A delta of 1 lets a side of 47, 48 or 49 pass, allowing for rounding of the square.
    assertEquals(48, square.getHeight(), 1);
  }

  @Test public void httpsPictureIsCopiedAndRotateTurnsItAQuarterClockwise() throws Exception {
    // The Instagram stand-in serves the picture from its images folder.
    File images = new File(jpeg.getParentFile(), "server/images");
    images.mkdirs();
    Files.copy(jpeg.toPath(), new File(images, "picture.jpg").toPath());
    // The server's root is the parent of images, and the picked Uri's path ends in
    // images/picture.jpg.
    InstagramServer server = new InstagramServer(images.getParentFile(), 20).start();
    ImageCropView crop;
    try {
      crop = openCrop(start(new Intent(Intent.ACTION_MAIN)),
          Uri.parse("https://api.instagram.com/images/picture.jpg"));
    } finally {
      // Stopped once openCrop has the bitmap in the view. The rotation below works on that
      // in-memory bitmap.
      server.stop();
    }
    crop.getRootView().findViewById(R.id.photo_rotate_button).performClick();
    // Turned clockwise, pixel (x, y) of the 64×48 picture moves to (47 − y, x). The red square at
    // x, y 0..15 lands at x 32..47, y 0..15, so (47, 0) falls inside it.
    Bitmap turned = crop.getBitmap();
    // A quarter turn swaps the sides: 64 wide and 48 high becomes 48 wide and 64 high.
    assertEquals(48, turned.getWidth());
    assertEquals(64, turned.getHeight());
    // The red corner is now at the top right.
    assertTrue(Color.red(turned.getPixel(47, 0)) > 200 && Color.blue(turned.getPixel(47, 0)) < 60);
  }

  @Test public void inspirationListsTheServersPostsAndInfoShowsHelp() throws Exception {
    // The path is relative to the working directory the test run starts in.
    InstagramServer server = new InstagramServer(new File("stubs/data/instagram"), 20).start();
    try {
      MainActivity a = start(new Intent(Intent.ACTION_MAIN));
      click(a, R.id.inspiration);
      // The fragment appears before its adapter is set. Both are awaited so the counts below see
      // loaded posts.
      await(() -> shown(a) instanceof InspirationFragment
          && ((InspirationFragment) shown(a)).getListAdapter() != null);
      ListView list = ((InspirationFragment) shown(a)).getListView();
      // Six posts, one of them the skipped promotion; the first shows its caption's first line.
      assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
      // Position 0 is the header row, as the paging test also treats it, so position 1 is the
      // first post.
      View first = list.getAdapter().getView(1, null, list);
      assertEquals("Neon cube over the night city", ((TextView) first.findViewById(R.id.text)).getText());
      // A fresh activity checks the info button, so nothing from the inspiration screen carries
      // over.
      MainActivity b = start(new Intent(Intent.ACTION_MAIN));
      click(b, R.id.info);
      assertTrue(shown(b) instanceof HelpFragment);
    } finally {
      server.stop();
    }
  }

  @Test public void editorDrawsTheChosenModelAndExportGoesToShare() throws Exception {
    Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg))
        .putExtra("source", "com.tornelix.fragment");
    // With the app's own package as source, the editor opens directly; the cast below fails
    // otherwise.
    MainActivity a = start(send);
    EditFragment edit = (EditFragment) shown(a);
    List<Model> models = FragmentApp.getInstance().component().packManager().getCurrentPack().models();
    RecyclerView strip = (RecyclerView) ((ViewGroup) a.findViewById(R.id.fragment_selector_container)).getChildAt(0);
    assertEquals(models.size() + 2, strip.getAdapter().getItemCount());

    // mRenderer is private, so reflection reaches it to read the blend state and to call the GL
    // callbacks by hand.
    Field f = EditFragment.class.getDeclaredField("mRenderer");
    f.setAccessible(true);
    FragmentRenderer renderer = (FragmentRenderer) f.get(edit);
    // A tap on the second model scrolls it to the middle of the strip, which selects it.
    strip.findViewHolderForAdapterPosition(2).itemView.performClick();
    // Two seconds of looper time let the scroll triggered by the tap finish and the selection
    // settle.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    edit.onColorSelected(Color.RED);
    ((ScrollingToolView) a.findViewById(R.id.blend_tools)).setIntensity(Blendable.BLEND_CONTRAST, .3f);
    assertEquals(Color.RED, renderer.getBlendColor());
    assertEquals(.3f, renderer.getContrastIntensity(), 0);

    click(a, R.id.done);
    // The surface callbacks get null GL objects, and all GL calls land in the Gpu shadow. 320×400
    // is the surface size given.
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 320, 400);
    // Reset just before the one measured frame, so earlier draws do not count.
    Gpu.drawnIndices = 0;
    renderer.onDrawFrame(null);
    Model chosen = FragmentApp.getInstance().component().packManager().getModel(models.get(1).name());
    // drawnIndices sums every glDrawElements call, so equality with the first mesh's index
    // capacity means the frame drew exactly that many indices.
    assertEquals("the chosen model is drawn", chosen.meshes().get(0).indexData().capacity(), Gpu.drawnIndices);
    // Export runs in the background, so the chooser is polled for with peek, which leaves it
    // queued for the get below.
    await(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(ShareActivity.class.getName(), chooser.getComponent().getClassName());
    // The chooser targets ShareActivity and carries the real share intent as EXTRA_INTENT. That
    // intent's EXTRA_STREAM is the exported file, 64 wide like the source.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    File exported = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    assertEquals(64, BitmapFactory.decodeFile(exported.getPath()).getWidth());

    // Refragment in the share screen opens the app's receiver, which goes on to the editor.
    ShareActivity s = Robolectric.buildActivity(ShareActivity.class, chooser).setup().get();
    // List 1 is the preferred list, and its first cell is Refragment, as ShareActivityTest lists
    // it.
    ShareActivityTest.cells(s, 1).get(0).performClick();
    Intent picked = shadowOf(s).getNextStartedActivity();
    assertEquals(DashboardActivity.class.getName(), picked.getComponent().getClassName());
    // Feeding the started intent to DashboardActivity shows the round trip ends in EditActivity
    // with the exported file as image_uri, not in the crop screen.
    DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, picked).setup().get();
    Intent editor = shadowOf(d).getNextStartedActivity();
    assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
    assertEquals(Uri.fromFile(exported), editor.getParcelableExtra("image_uri"));
  }

  /** Turning the screen while a picked picture downloads, and again while it is cut. */
  @Test public void turningTheScreenWhileLoadingOrCroppingKeepsThePictureAndTheCut() throws Exception {
    File images = new File(jpeg.getParentFile(), "server/images");
    images.mkdirs();
    Files.copy(jpeg.toPath(), new File(images, "picture.jpg").toPath());
    InstagramServer server = new InstagramServer(images.getParentFile(), 20).start();
    // Kept as a controller because c.get() returns the new activity after each recreate.
    ActivityController<MainActivity> c = controller(new Intent(Intent.ACTION_MAIN));
    try {
      pick(c.get(), Uri.parse("https://api.instagram.com/images/picture.jpg"));
      // Recreated while the picked picture may still be loading. The new activity must still reach
      // the crop screen with it.
      c.recreate();
      await(() -> shown(c.get()) instanceof ImageCropFragment);
    } finally {
      server.stop();
    }
    // This is the activity after the first recreate. After the second recreate it is used only for
    // getCacheDir, the application's cache directory either way.
    MainActivity a = c.get();
    ImageCropView crop = a.findViewById(R.id.crop_view);
    draw(crop);
    click(a, R.id.ratio_1_1);
    draw(crop);
    List<Runnable> cuts = new ArrayList<>();
    // Tasks sent to the AsyncTask executor are stored instead of run. This lets the cut be queued,
    // the screen turned, and only then the work run.
    ShadowPausedAsyncTask.overrideExecutor(cuts::add);
    click(a, R.id.done);
    c.recreate();
    // Runs the cut queued before the turn. idle then runs whatever it posted to the main thread.
    cuts.get(0).run();
    shadowOf(getMainLooper()).idle();
    File cut = new File(a.getCacheDir(), "current_edit.jpg");
    // The cut lands in current_edit.jpg in the cache. 48 wide is the 1:1 square of the 48-high
    // picture.
    assertEquals(48, BitmapFactory.decodeFile(cut.getPath()).getWidth());
  }

  @Test public void pictureFromAProviderWithoutAFilePathTellsItCouldNotBeLoaded() throws Exception {
    MainActivity a = start(new Intent(Intent.ACTION_MAIN));
    File exports = new File(a.getFilesDir(), "exports");
    exports.mkdirs();
    Files.copy(jpeg.toPath(), new File(exports, "picture.jpg").toPath());
    // The picture exists under files/exports, but it is picked through a content Uri of the app's
    // file provider rather than a file Uri.
    pick(a, Uri.parse("content://com.tornelix.fragment.fileprovider/exports/picture.jpg"));
    await(() -> a.getString(R.string.image_load_failed).equals(ShadowToast.getTextOfLatestToast()));
    // After the failure toast the dashboard is still the shown fragment.
    assertTrue(shown(a) instanceof DashboardFragment);
  }

  /** Whether the inspiration screen waits for a page. */
  private static boolean loading(InspirationFragment f) {
    try {
      // Private field read by reflection; a missing or renamed field becomes an AssertionError and
      // fails the test.
      Field loading = InspirationFragment.class.getDeclaredField("mLoading");
      loading.setAccessible(true);
      return loading.getBoolean(f);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Pages of five posts, the first arriving while the screen is paused. */
  @Test @Config(qualifiers = "land")
  public void inspirationPagesToTheLastPostOnce() throws Exception {
    InstagramServer server = new InstagramServer(new File("stubs/data/instagram"), 5).start();
    try {
      ActivityController<MainActivity> c = controller(new Intent(Intent.ACTION_MAIN));
      // Paused before the click, so the first page's answer arrives while the activity is not
      // resumed; resume comes only after the adapter is set.
      c.pause();
      click(c.get(), R.id.inspiration);
      InspirationFragment f = (InspirationFragment) shown(c.get());
      await(() -> f.getListAdapter() != null);
      c.resume();
      ListView list = f.getListView();
      // Scrolled to the end three times: the second page comes, then nothing more.
      for (int i = 0; i < 3; i++) {
        // Selecting the last row reaches the end of the list, which is what may ask for the next
        // page. idle runs the scroll callbacks, and await waits until no page is loading.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        await(() -> !loading(f));
      }
      // Six posts in pages of five take two pages; less the skipped promotion, that leaves 5 rows.
      // The third scroll must add nothing, or the count would grow.
      assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount());
      list.performItemClick(null, 0, 0); // the header row opens no post
      assertNull(shadowOf(c.get()).getNextStartedActivity());
    } finally {
      server.stop();
    }
  }

  /**
   * The export's framebuffer and each replaced photo texture are deleted; turning the screen while
   * the file is written does not stop it.
   */
  @Test public void exportFreesItsGpuBuffersAndIsWrittenWhenTheScreenTurnsMeanwhile() throws Exception {
    ActivityController<MainActivity> c = controller(new Intent(Intent.ACTION_SEND)
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg)).putExtra("source", "com.tornelix.fragment"));
    Field f = EditFragment.class.getDeclaredField("mRenderer");
    f.setAccessible(true);
    FragmentRenderer renderer = (FragmentRenderer) f.get(shown(c.get()));
    // Cleared right before the surface is created, so the counts below cover only this renderer's
    // objects.
    Gpu.live.clear();
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 320, 400);
    renderer.onDrawFrame(null);
    List<Runnable> exports = new ArrayList<>();
    // Export tasks are held, so the GPU counts can be read and the screen turned before the file
    // is written.
    ShadowPausedAsyncTask.overrideExecutor(exports::add);
    click(c.get(), R.id.done);
    // More frames after done, so the renderer has carried out the export's GPU steps before the
    // counts are read.
    renderer.onDrawFrame(null);
    renderer.onDrawFrame(null);
    // Net counts since the clear: one texture alive, and every framebuffer and renderbuffer made
    // has been deleted. A key never touched would be null and fail these checks.
    assertEquals(Integer.valueOf(1), Gpu.live.get("textures"));
    assertEquals(Integer.valueOf(0), Gpu.live.get("framebuffers"));
    assertEquals(Integer.valueOf(0), Gpu.live.get("renderbuffers"));

    // Read from the activity that started the export, before the recreate.
    File pictures = c.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    c.recreate();
    exports.get(0).run();
    shadowOf(getMainLooper()).idle();
    // Takes the first file in the folder as the export. 64 wide matches the source picture.
    assertEquals(64, BitmapFactory.decodeFile(pictures.listFiles()[0].getPath()).getWidth());
  }
}
