/*
 * Robolectric tests for the photo edit screen. Most tests call open() first, which starts the
 * screen on a small generated JPEG with OpenGL ES 2 reported; the OpenGL error test builds the
 * activity itself. Tests drive the tool strips, cycle buttons, touch gestures and dialogs through
 * the main looper and check the renderer state kept by the test application. Helpers carry the
 * timing: pick scrolls a row into place and taps it, frames steps the tool view's scroller, and
 * touch builds multi-pointer events that pinch and drag combine. export calls the GL callbacks by
 * hand so the export can finish and the share sheet appear.
 */
package com.tornelix.fragment.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.Button;
import android.widget.TextView;

import com.tornelix.common.util.AppRater;
import com.tornelix.fragment.R;
import com.tornelix.fragment.TestApp;
import com.tornelix.fragment.renderer.model.FragmentState;
import com.tornelix.fragment.store.StoreActivity;
import com.tornelix.fragment.view.*;
import com.tornelix.fragment.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EditActivityTest {

    /**
     * Kept after open() so a test can recreate the activity and read the new instance from it.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity a;
    /**
     * The activity's blend tool view, where most helpers look up strips and buttons.
     */
    private ScrollingToolView tools;

    /**
     * Opens the edit screen fresh for one test; it must run before any helper that reads the
     * activity, its tool view or the renderer state.
     */
    private void open() throws Exception {
        // FileProvider keeps the roots it read in a static cache, but each test has its own files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // The high 16 bits hold the major version, so this reports OpenGL ES 2.0; without it the
        // screen shows only an error dialog.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // A plain 64×48 photo; the export test later checks that the JPEG comes back 64 wide.
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Intent intent = new Intent(app, EditActivity.class)
                .putExtra(EditActivity.EXTRA_IMAGE_URI, Uri.fromFile(jpeg));
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        a = controller.get();
        tools = a.mBlendTools;
        // Lets the opening layout and posted work settle before the test acts.
        idle(1000);
    }

    /**
     * Moves the main looper's clock forward by ms and runs the tasks due by then; helpers call it
     * after each action because the activity posts its work instead of running it at once.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the tool view's scroller frame by frame, as its draw passes would. */
    private void frames(long ms) {
        // Each 16 ms step stands for one frame; nothing draws under Robolectric, so without these
        // calls the scroller would not advance.
        for (long t = 0; t < ms; t += 16) {
            tools.computeScroll();
            idle(16);
        }
    }

    private FragmentState state() {
        // Tests keep a returned state and compare it with a later call, so each change must leave
        // a new state object in the renderer rather than edit the old one.
        return ((TestApp) RuntimeEnvironment.getApplication()).renderer.state;
    }

    private RecyclerView list(int id) {
        View v = tools.findViewById(id);
        // Some ids name a wrapper around the list; in that case its first child is the list.
        return (RecyclerView) (v instanceof RecyclerView ? v : ((ViewGroup) v).getChildAt(0));
    }

    /** Scrolls a strip to the row at an adapter position and taps it, as a user picks an item. */
    private void pick(RecyclerView rv, int position) {
        // The jump brings the row close, so the smooth scroll that follows is short and settles
        // within the wait.
        rv.scrollToPosition(position);
        idle(100);
        rv.smoothScrollToPosition(position); // the model strip re-pads itself on layout
        idle(1500);
        // The holder is null if the row is not laid out, so the waits above must have let the
        // scroll settle.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(1500);
    }

    private void click(View v) {
        v.performClick();
        // Gives the work posted by the click half a second of looper time.
        idle(500);
    }

    private String toast(int id) {
        // Reads the text of the activity's own toast view by id, not a system Toast.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void showBlends() {
        // The switch button scrolls the tool view from the transform tools to the blend tools, and
        // frames() plays that scroll out.
        click(tools.findViewById(R.id.switch_button));
        frames(500);
        assertTrue(tools.isShowingBlends());
    }

    @Test public void opensOnDefaultPackAndSelectsModels() throws Exception {
        open();
        RecyclerView strip = list(R.id.fragment_selector_container);
        assertEquals(3 + 2, strip.getAdapter().getItemCount()); // prev, prism, cube, pyramid, next
        // Position 2 is the cube, after the prev row and the prism.
        pick(strip, 2);
        assertEquals("cube", state().model.name());
        assertFalse(state().model.meshes().isEmpty());
        assertEquals("Basic - 2", toast(R.id.toast_small));
        // Past the last pack the strip's next row opens the pack store.
        pick(strip, 4);
        assertEquals(StoreActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test public void colourAndBlendReachRendererState() throws Exception {
        open();
        RecyclerView colours = list(R.id.color_selector);
        // The renderer's colour equals the adapter's item id at the picked row, so the ids serve
        // as colour values.
        pick(colours, 5);
        assertEquals((int) colours.getAdapter().getItemId(5), state().blendColor);

        showBlends();
        pick(list(R.id.blend_selector), 4); // the opening shuffle may have selected Blur already
        // Picking 4 and then 3 makes Blur a fresh selection, so its name toast shows.
        pick(list(R.id.blend_selector), 3);
        assertEquals("Blur", toast(R.id.toast));
        ViewGroup container = (ViewGroup) tools.findViewById(R.id.intensity_container);
        // The slider for the active blend is the container's last child.
        ScrollingIntensityView slider = (ScrollingIntensityView) container.getChildAt(container.getChildCount() - 1);
        View scroll = slider.findViewById(R.id.intensity_scroll_view);
        // The scroll range is content width minus slider width, and 0..range maps to -100..100;
        // three quarters gives -100 + 150 = 50, stored as 0.5.
        scroll.scrollTo((((ViewGroup) scroll).getChildAt(0).getWidth() - slider.getWidth()) * 3 / 4, 0);
        idle(100);
        assertEquals(0.5f, state().blurIntensity, 0.02f); // three quarters along the slider: +50
    }

    @Test public void aStripWithAMarginCentresThePickedItem() throws Exception {
        open();
        RecyclerView colours = list(R.id.color_selector);
        ((ViewGroup.MarginLayoutParams) colours.getLayoutParams()).leftMargin = 100;
        colours.requestLayout();
        idle(100);
        pick(colours, 5);
        View item = colours.findViewHolderForAdapterPosition(5).itemView;
        // The item's centre, in the strip's own coordinates, must be within 1 px of the strip's
        // middle.
        assertEquals(colours.getWidth() / 2, (item.getLeft() + item.getRight()) / 2, 1);
        assertEquals((int) colours.getAdapter().getItemId(5), state().blendColor);
    }

    @Test public void sliderMovesToAValueSetFromCode() throws Exception {
        open();
        showBlends();
        ViewGroup container = (ViewGroup) tools.findViewById(R.id.intensity_container);
        ScrollingIntensityView slider = (ScrollingIntensityView) container.getChildAt(container.getChildCount() - 1);
        ViewGroup scroll = (ViewGroup) slider.findViewById(R.id.intensity_scroll_view);
        // -80 lies (-80 + 100) / 200 = 0.1 of the way along the range, so scrollX should be a
        // tenth of the scroll range.
        slider.setValue(-80);
        idle(100);
        assertEquals((scroll.getChildAt(0).getWidth() - slider.getWidth()) / 10, scroll.getScrollX(), 1); // -80 of -100..100
    }

    @Test public void cycleButtonsStepThroughPresetsAndWrap() throws Exception {
        open();
        for (int i = 1; i <= 8; i++) {
            click(tools.getFragmentRotateButton());
            // Each click adds 45 degrees and the eighth wraps 360 % 360 to 0; the state holds the
            // negative of the angle shown.
            assertEquals((45 * i % 360) + "°", toast(R.id.toast_large));
            assertEquals(-(45 * i % 360), state().fragmentRotation, 0.01f);
        }
        // Starting from 100%, the presets cycle 200%, 50% and back to 100%.
        String[] scales = {"200%", "50%", "100%"};
        for (String scale : scales) {
            click(tools.getFragmentScaleButton());
            assertEquals(scale, toast(R.id.toast_large));
        }
        assertEquals(1f, state().fragmentScale, 0.001f);
        float[][] moves = {{0, -.5f}, {.5f, 0}, {0, .5f}, {-.5f, 0}, {0, 0}};
        for (float[] move : moves) {
            click(tools.getFragmentTranslateButton());
            assertEquals(move[0], state().fragmentTranslation.x, 0.001f);
            assertEquals(move[1], state().fragmentTranslation.y, 0.001f);
        }
        // The photo buttons go round their presets too: a full round comes back to the start.
        FragmentState before = state();
        // These counts match the rounds the fragment buttons took above: 8 rotations, 3 scales and
        // 5 moves.
        for (int i = 0; i < 8; i++) click(tools.getPhotoRotateButton());
        for (int i = 0; i < 3; i++) click(tools.getPhotoScaleButton());
        for (int i = 0; i < 5; i++) click(tools.getPhotoTranslateButton());
        assertEquals(before.blendRotation, state().blendRotation, 0.01f);
        assertEquals(before.blendScale, state().blendScale, 0.001f);
        assertEquals(before.blendTranslation, state().blendTranslation);
    }

    /**
     * Shared by every event of one gesture and set again on each ACTION_DOWN.
     */
    private long downTime;

    /** Sends one touch event with a pointer at each (x, y) pair to the photo surface. */
    private void touch(int action, float... xy) {
        // Each (x, y) pair becomes one pointer, with ids 0..n-1 in order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        // No meta state or buttons, precision 1, device 0, no edge flags, a touchscreen source and
        // no flags.
        a.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        // Moves the clock 20 ms so each event carries a later time than the one before.
        idle(20);
    }

    /**
     * Pointer index 1 is packed into the action's index bits, so these actions add or lift the
     * second pointer.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers on a horizontal line through (160, 100), from half-span `from` to `to`. */
    private void pinch(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, 160 - from, 100);
        touch(SECOND_DOWN, 160 - from, 100, 160 + from, 100);
        for (int i = 1; i <= 10; i++) {
            // The half-span moves linearly in ten steps; pinch(90, 150) goes 96, 102 and on to
            // 150, a span ratio of about 1.67.
            float d = from + (to - from) * i / 10;
            touch(MotionEvent.ACTION_MOVE, 160 - d, 100, 160 + d, 100);
        }
        touch(SECOND_UP, 160 - to, 100, 160 + to, 100);
        touch(MotionEvent.ACTION_UP, 160 - to, 100);
    }

    private void drag(float dx) {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Four equal steps of dx / 4 along x.
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, 100 + dx * i / 4, 100);
        touch(MotionEvent.ACTION_UP, 100 + dx, 100);
    }

    @Test public void pinchAndDragChangePhotoOrFragmentByMode() throws Exception {
        open();
        FragmentState s = state();
        // In the default mode gestures act on the photo, and a ratio of 150 / 90 ≈ 1.67 clears the
        // 1.2 bound.
        pinch(90, 150);
        assertTrue(state().blendScale > s.blendScale * 1.2f);
        assertEquals(s.fragmentScale, state().fragmentScale, 0f);
        s = state();
        drag(40);
        assertNotEquals(s.blendTranslation, state().blendTranslation);
        assertEquals(s.fragmentTranslation, state().fragmentTranslation);

        // This button switches the mode so gestures act on the fragment.
        click(a.mEditFragment); // now the fragment moves
        assertEquals(a.getString(R.string.edit_fragment), toast(R.id.toast));
        s = state();
        pinch(90, 150);
        assertTrue(state().fragmentScale > 1.2f);
        assertEquals(s.blendScale, state().blendScale, 0f);
        drag(40);
        // The fragment's translation is the drag in pixels over half the surface height, that is
        // 40 / height × 2.
        assertEquals(40f / a.mSurfaceView.getHeight() * 2, state().fragmentTranslation.x, 0.001f);
        assertEquals(s.blendTranslation, state().blendTranslation);
        // A pinched scale is no preset, so the scale button starts again at the first one.
        click(tools.getFragmentScaleButton());
        assertEquals(0.5f, state().fragmentScale, 0.001f);
    }

    @Test public void photoScaleIsClampedButFragmentScaleIsNot() throws Exception {
        open();
        for (int i = 0; i < 6; i++) pinch(40, 150);
        // Each 40 → 150 pinch scales by 3.75, so six pinches overshoot and the photo scale stops
        // exactly at 10.
        assertEquals(10f, state().blendScale, 0f);
        for (int i = 0; i < 14; i++) pinch(150, 40);
        // Each reverse pinch scales by about 0.27; fourteen of them reach the lower limit of 0.4.
        assertEquals(0.4f, state().blendScale, 0f);
        click(a.mEditFragment);
        for (int i = 0; i < 6; i++) pinch(40, 150);
        // The same six pinches carry the fragment past 10, since its scale has no limit.
        assertTrue(state().fragmentScale > 10f);
    }

    @Test public void twistAcrossTheHalfTurnIsASmallTurn() throws Exception {
        open();
        click(a.mEditFragment);
        float before = state().fragmentRotation;
        // The second finger passes straight left of the first: the line's angle jumps from -179
        // to +179 degrees, which is a turn of about 2 degrees, not 358.
        touch(MotionEvent.ACTION_DOWN, 200, 100);
        touch(SECOND_DOWN, 200, 100, 100, 98);
        touch(MotionEvent.ACTION_MOVE, 200, 100, 100, 102);
        touch(SECOND_UP, 200, 100, 100, 102);
        touch(MotionEvent.ACTION_UP, 200, 100);
        float turn = state().fragmentRotation - before;
        // atan2 of ±2 over -100 gives ±178.85 degrees; the raw jump of 357.7 is taken the short
        // way, a turn of 2.29.
        assertEquals(2.29f, turn, 0.05f);
        // The rotate button turns with the fragment, by the negative of its rotation.
        assertEquals(-state().fragmentRotation, tools.getFragmentRotateButton().getRotation(), 0.001f);
    }

    @Test public void resetZeroesBlendsAfterConfirming() throws Exception {
        open();
        showBlends();
        tools.setIntensity(3, 0.5f); // as the slider would
        idle(500);
        click(tools.findViewById(R.id.reset_button));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.reset_effects_alert_message), shadowOf(dialog).getMessage());
        // Confirming zeroes every blend intensity, and all nine fields are checked together.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        FragmentState s = state();
        float[] all = {s.brightnessIntensity, s.contrastIntensity, s.additiveIntensity, s.blurIntensity,
                s.differenceIntensity, s.saturationIntensity, s.redBlueIntensity, s.outlineIntensity, s.glowIntensity};
        for (float v : all) assertEquals(0f, v, 0f);
    }

    @Test public void recreatingKeepsTheEdit() throws Exception {
        open();
        pick(list(R.id.color_selector), 5);
        // The colour, the photo scale and a blur value set before recreating must all survive it.
        click(tools.getPhotoScaleButton());
        showBlends();
        tools.setIntensity(3, 0.5f); // as the slider would
        idle(500);
        pick(list(R.id.blend_selector), 1); // blur keeps its value when another blend is picked
        FragmentState s = state();
        controller.recreate(); // as on a screen rotation
        // recreate() builds a new activity instance, so the old reference would be stale.
        a = controller.get();
        idle(1000);
        assertEquals(0.5f, state().blurIntensity, 0f);
        assertEquals(s.blendColor, state().blendColor);
        assertEquals(s.blendScale, state().blendScale, 0f);
        assertEquals(s.blendRotation, state().blendRotation, 0f);
        assertEquals(s.blendTranslation, state().blendTranslation);
    }

    @Test public void backAsksBeforeDiscarding() throws Exception {
        open();
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.confirm_discard_title), shadowOf(dialog).getTitle());
        // Declining keeps the activity open; the cancel button then asks again, and confirming
        // finishes it.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(a.isFinishing());
        click(a.findViewById(R.id.cancel));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
    }

    @Test public void helpTipsShowInTurnAndKeepTheirPlace() throws Exception {
        open();
        ViewGroup help = a.mHelpContainer;
        // open() already idled 1000 ms, so this reaches 5.1 s.
        idle(4100); // the first tip shows 5 s after opening
        assertEquals(1, help.getChildCount());
        // The tooltip preference counts the tips shown so far, which lets the sequence keep its
        // place.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("tooltip", 0));
        idle(7000);
        // At 12.1 s the first tip has gone.
        assertEquals(0, help.getChildCount());
        idle(10000); // then the pinch tip, with its picture
        // At 22.1 s the container holds two children.
        assertEquals(2, help.getChildCount());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(a).getInt("tooltip", 0));
    }

    @Test public void withoutOpenGlEs2OnlyAnErrorShows() throws Exception {
        // Unlike open(), no OpenGL ES 2 configuration is reported and no photo is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(a.getString(R.string.error_opengl_version), shadowOf(dialog).getMessage());
        // The neutral button closes the error and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertTrue(a.isFinishing());
    }

    /** Done, then a frame drawn on the GL thread, which completes the export; returns the sheet. */
    private ShareSheetView export() throws Exception {
        click(a.findViewById(R.id.done));
        TestApp.Renderer renderer = ((TestApp) RuntimeEnvironment.getApplication()).renderer;
        // No GL thread runs under Robolectric, so the renderer's callbacks are called here on a
        // 320×240 surface to draw the frame that starts the export.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        // Waits at most 500 rounds of 20 ms and stops once the sheet appears or another dialog
        // replaces the progress dialog.
        for (int i = 0; i < 500 && sheet() == null
                && ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(20); // the file is written on the io scheduler
            idle(20);
        }
        return sheet();
    }

    private ShareSheetView sheet() {
        ViewGroup bottom = a.mBottomSheet;
        // The share sheet is added as the bottom sheet's last child; any other view there means no
        // sheet.
        View last = bottom.getChildAt(bottom.getChildCount() - 1);
        return last instanceof ShareSheetView ? (ShareSheetView) last : null;
    }

    private List<String> entries(ShareSheetView sheet) {
        List<String> labels = new ArrayList<>();
        // Only ShareViewIcon rows count as entries; other touchables, such as the rate button, are
        // skipped.
        for (View v : sheet.getTouchables()) if (v instanceof ShareViewIcon) labels.add(((TextView) v).getText().toString());
        return labels;
    }

    private void pickEntry(ShareSheetView sheet, String label) {
        for (View v : sheet.getTouchables()) if (label.equals(((TextView) v).getText().toString())) click(v);
    }

    /** An installed app whose activity takes image SENDs. */
    private static void shareTarget(String pkg, String label) throws Exception {
        // Registers a package with one activity whose filter takes image SENDs, so the share
        // sheet's query finds it under the given label.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addPackage(pkg);
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        ActivityInfo info = pm.addActivityIfNotPresent(c);
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(c, filter);
    }

    @Test public void doneExportsAJpegAndSharesIt() throws Exception {
        shareTarget("com.example.mail", "Mail");
        shareTarget("com.instagram.android", "Instagram");
        shareTarget("com.example.chat", "Chat");
        open();
        ShareSheetView sheet = export();
        File[] exports = new File(a.getFilesDir(), "exports").listFiles();
        assertEquals(1, exports.length);
        assertTrue(exports[0].getName().matches("fragment.*\\.jpg"));
        assertEquals(64, ImageIO.read(exports[0]).getWidth()); // a JPEG at the photo's size
        // Built-in entries first, then the preferred app, then the rest by label; not this app.
        assertEquals(Arrays.asList("Refragment", "Save to disk", "Instagram", "Chat", "Mail"), entries(sheet));

        pickEntry(sheet, "Mail");
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.example.mail.Share", sent.getComponent().getClassName());
        // The photo is shared as a content URI, with read permission granted on the intent.
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Picking an entry removes the sheet.
        assertNull(sheet());

        // A second export is needed because the first sheet is gone.
        pickEntry(export(), "Refragment");
        sent = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tornelix.fragment", sent.getStringExtra("source"));
    }

    @Test public void saveToDiskAsksForStorageThenMovesTheExport() throws Exception {
        open();
        pickEntry(export(), "Save to disk");
        // Save to disk first asks for write access to external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric delivers no permission result, so the grant is passed in by hand with the
        // request code the activity used.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Fragment").listFiles();
        assertEquals(1, saved.length);
        // The name is Fragment_ followed by eight date digits and six time digits.
        assertTrue(saved[0].getName().matches("Fragment_\\d{8}_\\d{6}\\.jpg"));
        // The export is moved out of the app's exports folder rather than copied.
        assertEquals(0, new File(a.getFilesDir(), "exports").listFiles().length);
        assertEquals(a.getString(R.string.saved_to_disk), ShadowToast.getTextOfLatestToast());
        // The first broadcast sent is a media scan request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test public void aFailedExportShowsTheErrorDialog() throws Exception {
        open();
        assertTrue(new File(a.getFilesDir(), "exports").createNewFile()); // no folder can go there
        // export() returns null because the error dialog replaces the progress dialog and no sheet
        // appears.
        assertNull(export());
        assertEquals(a.getString(R.string.error_exporting),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    @Test public void rateButtonShowsWhenAllowedWigglesOnceAndOpensTheListing() throws Exception {
        // A launch count of 3 in the rater's preferences allows the rate button to show.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0).edit().putInt("launch_count", 3).commit();
        open();
        ShareSheetView sheet = export();
        idle(1500);
        // The wiggle is recorded in the default preferences, so it runs only once.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("has_wiggled", false));
        Button rate = null;
        for (View v : sheet.getTouchables()) if (v instanceof Button) rate = (Button) v;
        assertEquals(View.VISIBLE, rate.getVisibility());
        click(rate);
        assertEquals(Uri.parse("market://details?id=com.tornelix.fragment"), shadowOf(a).getNextStartedActivity().getData());
        // Once the listing has been opened, the rater no longer prompts.
        assertFalse(AppRater.shouldPrompt(a, "rating", 3, 0));
    }
}
