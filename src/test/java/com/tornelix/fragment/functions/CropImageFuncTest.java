package com.tornelix.fragment.functions;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lyft.android.scissors.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageFuncTest {

  /** A 1600×1200 picture whose red grows with x and green with y, so a pixel tells where it was. */
  public static Bitmap picture() {
    int w = 1600, h = 1200;
    int[] pixels = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) pixels[y * w + x] = Color.rgb(x * 255 / (w - 1), y * 255 / (h - 1), 0);
    }
    return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
  }

  /**
   * Asserts the bitmap is the picture's rectangle [x0, x1) × [y0, y1), within a few pixels (a
   * viewport pixel is several picture pixels) and JPEG error.
   */
  public static void assertCut(Bitmap b, int x0, int y0, int x1, int y1) {
    assertEquals(x1 - x0, b.getWidth(), 4);
    assertEquals(y1 - y0, b.getHeight(), 4);
    int[][] corners = {{0, 0, x0, y0}, {b.getWidth() - 1, b.getHeight() - 1, x1 - 1, y1 - 1}};
    for (int[] c : corners) {
      int p = b.getPixel(c[0], c[1]);
      assertEquals("red at " + c[0], c[2] * 255 / 1599, Color.red(p), 8);
      assertEquals("green at " + c[1], c[3] * 255 / 1199, Color.green(p), 8);
    }
  }

  @Test public void cutsTheViewportAtFullSizeFollowingScaleAndPosition() {
    Bitmap full = picture();
    CropView view = new CropView(RuntimeEnvironment.getApplication());
    view.measure(makeMeasureSpec(400, EXACTLY), makeMeasureSpec(300, EXACTLY));
    view.layout(0, 0, 400, 300);
    CropImageFunc crop = CropImageFunc.crop(view);
    assertNull("nothing shown, nothing cut", crop.call(full));

    // A 200×150 preview in a 300×300 viewport: scale 2, the middle square of the picture.
    view.setImageBitmap(Bitmap.createScaledBitmap(full, 200, 150, true));
    view.setAspectRatio(1);
    assertCut(crop.call(full), 200, 0, 1400, 1200);

    // Zoomed in twice as far: half the size, still centred.
    view.setScale(4);
    assertCut(crop.call(full), 500, 300, 1100, 900);

    // Dragging the picture 50 left and 20 down moves the cut 100 right and 40 up.
    view.setEnabled(true);
    drag(view, 100, 100, 50, 120);
    assertCut(crop.call(full), 600, 260, 1200, 860);
  }

  private static void drag(CropView view, float x0, float y0, float x1, float y1) {
    long t = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
    view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
    view.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
  }
}
