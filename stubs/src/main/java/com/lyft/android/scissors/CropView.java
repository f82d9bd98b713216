// Stand-in for com.lyft.android.scissors.CropView (the scissors crop library, not served here): an
// ImageView that shows a bitmap behind a viewport of a given aspect ratio, centred in the view, and
// lets the user pan and pinch-zoom the bitmap inside it while enabled.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class CropView extends ImageView {

  /** The largest scale, as a multiple of the smallest one (the bitmap just covering the viewport). */
  private static final float MAX_ZOOM = 10f;

  private final Matrix matrix = new Matrix();
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Paint dim = new Paint();
  private final ScaleGestureDetector zoom;
  private Bitmap bitmap;
  /** Width / height of the viewport; 0 means the bitmap's own ratio. */
  private float aspectRatio;
  /** Preview bitmap pixels to view pixels. */
  private float scale;
  /** Where the bitmap's centre is, in view coordinates. */
  private float positionX, positionY;
  private float lastX, lastY;

  public CropView(Context context) {
    this(context, null);
  }

  public CropView(Context context, AttributeSet attrs) {
    super(context, attrs);
    dim.setColor(0xaa000000);
    zoom = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override public boolean onScale(ScaleGestureDetector detector) {
        setScale(scale * detector.getScaleFactor());
        return true;
      }
    });
  }

  public Extensions extensions() {
    return new Extensions();
  }

  /** Shows the bitmap whole in the viewport, centred. */
  @Override public void setImageBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    positionX = getWidth() / 2f;
    positionY = getHeight() / 2f;
    scale = 0;
    setScale(0);
  }

  public Bitmap getImageBitmap() {
    return bitmap;
  }

  /** The ratio in use: the one set, else the bitmap's, else the view's. */
  public float getEffectiveAspectRatio() {
    if (aspectRatio != 0) return aspectRatio;
    if (bitmap != null) return bitmap.getWidth() / (float) bitmap.getHeight();
    return getWidth() == 0 || getHeight() == 0 ? 1 : getWidth() / (float) getHeight();
  }

  public void setAspectRatio(float aspectRatio) {
    this.aspectRatio = aspectRatio;
    setScale(scale);
  }

  public float getScale() {
    return scale;
  }

  /**
   * Scales about the viewport's centre, kept between the scale at which the bitmap just covers the
   * viewport and MAX_ZOOM times that; then keeps the viewport inside the bitmap.
   */
  public void setScale(float scale) {
    if (bitmap == null) {
      this.scale = scale;
      return;
    }
    int vw = getViewportWidth(), vh = getViewportHeight();
    float min = Math.max(vw / (float) bitmap.getWidth(), vh / (float) bitmap.getHeight());
    float next = Math.max(min, Math.min(scale, min * MAX_ZOOM));
    if (this.scale > 0) {
      positionX = getWidth() / 2f + (positionX - getWidth() / 2f) * next / this.scale;
      positionY = getHeight() / 2f + (positionY - getHeight() / 2f) * next / this.scale;
    }
    this.scale = next;
    float halfW = bitmap.getWidth() * next / 2, halfH = bitmap.getHeight() * next / 2;
    int vx = (getWidth() - vw) / 2, vy = (getHeight() - vh) / 2;
    positionX = Math.max(vx + vw - halfW, Math.min(positionX, vx + halfW));
    positionY = Math.max(vy + vh - halfH, Math.min(positionY, vy + halfH));
    invalidate();
  }

  public int getViewportWidth() {
    return Math.round(Math.min(getWidth(), getHeight() * getEffectiveAspectRatio()));
  }

  public int getViewportHeight() {
    return Math.round(Math.min(getHeight(), getWidth() / getEffectiveAspectRatio()));
  }

  public float getPositionX() {
    return positionX;
  }

  public float getPositionY() {
    return positionY;
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    positionX += (w - oldw) / 2f;
    positionY += (h - oldh) / 2f;
    setScale(scale);
  }

  /** Pans by the movement of the fingers' centre and zooms by pinching; nothing while disabled. */
  @Override public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled() || bitmap == null) return false;
    zoom.onTouchEvent(event);
    int action = event.getActionMasked();
    int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
    float x = 0, y = 0;
    int n = 0;
    for (int i = 0; i < event.getPointerCount(); i++) {
      if (i == up) continue;
      x += event.getX(i);
      y += event.getY(i);
      n++;
    }
    x /= n;
    y /= n;
    if (action == MotionEvent.ACTION_MOVE) {
      positionX += x - lastX;
      positionY += y - lastY;
      setScale(scale);
    }
    lastX = x;
    lastY = y;
    return true;
  }

  /** Draws the bitmap, then dims everything outside the viewport. */
  @Override protected void onDraw(Canvas canvas) {
    if (bitmap == null) return;
    matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
    matrix.postScale(scale, scale);
    matrix.postTranslate(positionX, positionY);
    canvas.drawBitmap(bitmap, matrix, paint);
    int w = getWidth(), h = getHeight(), vw = getViewportWidth(), vh = getViewportHeight();
    int vx = (w - vw) / 2, vy = (h - vh) / 2;
    canvas.drawRect(0, 0, w, vy, dim);
    canvas.drawRect(0, vy + vh, w, h, dim);
    canvas.drawRect(0, vy, vx, vy + vh, dim);
    canvas.drawRect(vx + vw, vy, w, vy + vh, dim);
  }

  /** Loading helpers: {@code extensions().using(loader).load(model)}. */
  public static class Extensions {
    private GlideBitmapLoader loader;

    public Extensions using(GlideBitmapLoader loader) {
      this.loader = loader;
      return this;
    }

    /** Loads the model (e.g. a Uri) into the crop view with the chosen loader. */
    public void load(Object model) {
      loader.load(model);
    }
  }
}
