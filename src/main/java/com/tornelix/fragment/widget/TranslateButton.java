/*
 * Button that paints its own face: a faint white wash while pressed, four square marks at the
 * midpoints of the padded edges, and one indicator square placed by mTranslation as a fraction of
 * the padded size and clamped to stay inside. Colors and square size come from styled attributes;
 * setTranslation triggers a redraw.
 */
package com.tornelix.fragment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.tornelix.fragment.R;
import com.tornelix.fragment.util.RectUtils;

public class TranslateButton extends Button {

  private Paint mPressedStatePaint;
  private Paint mBackgroundPaint;
  private Paint mForegroundPaint;

  private PointF mTranslation = new PointF();
  private Rect mIndicator;

  public TranslateButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mPressedStatePaint = new Paint();
    mPressedStatePaint.setColor(0xffffffff);
    mPressedStatePaint.setAlpha(25);
    mPressedStatePaint.setStyle(Paint.Style.FILL_AND_STROKE);

    mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mBackgroundPaint.setStyle(Paint.Style.FILL);

    mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mForegroundPaint.setStyle(Paint.Style.FILL);

    final TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MovementButton);
    // The overridden setBackgroundColor only recolors the edge marks; the view's real background
    // is left untouched.
    setBackgroundColor(t.getColor(R.styleable.MovementButton_markColor, 0xff888888));
    setForegroundColor(t.getColor(R.styleable.MovementButton_indicatorColor, 0xffffff00));
    t.recycle();

    final TypedArray t2 = context.obtainStyledAttributes(attrs, R.styleable.TranslateButton);
    // Default size is 12 pixels when the attribute is absent.
    setStrokeWidth(t2.getDimensionPixelSize(R.styleable.TranslateButton_indicatorSize, 12));
    t2.recycle();
  }

  public TranslateButton(Context context) {
    this(context, null);
  }

  public TranslateButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  public void setBackgroundColor(int color) {
    mBackgroundPaint.setColor(color);
  }

  public int getBackgroundColor() {
    return mBackgroundPaint.getColor();
  }

  public void setForegroundColor(int color) {
    mForegroundPaint.setColor(color);
  }

  public int getForegroundColor() {
    return mForegroundPaint.getColor();
  }

  public PointF getTranslation() {
    return mTranslation;
  }

  /**
   * The object is kept as given, so later changes made to it appear only on the next redraw.
   */
  public void setTranslation(PointF translation) {
    mTranslation = translation;
    invalidate();
  }

  /**
   * @param strokeWidth in pixels
   */
  public void setStrokeWidth(int strokeWidth) {
    // One rect shared by every square drawn in onDraw; it must exist before the first draw, which
    // the constructor guarantees.
    mIndicator = new Rect(0, 0, strokeWidth, strokeWidth);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final Rect frame = new Rect();
    getDrawingRect(frame);

    if (isPressed()) {
      canvas.drawRect(frame, mPressedStatePaint);
    }

    frame.left += getPaddingLeft();
    frame.top += getPaddingTop();
    frame.right -= getPaddingRight();
    frame.bottom -= getPaddingBottom();

    // The same rect is recentered with RectUtils.centerAt before each of the five draws.
    RectUtils.centerAt(mIndicator, frame.left + (mIndicator.width() / 2), frame.centerY());
    canvas.drawRect(mIndicator, mBackgroundPaint);
    RectUtils.centerAt(mIndicator, frame.right - (mIndicator.width() / 2), frame.centerY());
    canvas.drawRect(mIndicator, mBackgroundPaint);

    RectUtils.centerAt(mIndicator, frame.centerX(), frame.top + (mIndicator.height() / 2));
    canvas.drawRect(mIndicator, mBackgroundPaint);
    RectUtils.centerAt(mIndicator, frame.centerX(), frame.bottom - (mIndicator.height() / 2));
    canvas.drawRect(mIndicator, mBackgroundPaint);

    // Example: padded frame 200 by 100, indicator 12, translation (0.6, -0.1) gives x 120, clamped
    // to 94, and y -10, within -44..44.
    float x = mTranslation.x * frame.width();
    float y = mTranslation.y * frame.height();

    float minX = -frame.width() / 2 + mIndicator.width() / 2;
    float maxX = frame.width() / 2 - mIndicator.width() / 2;

    float minY = -frame.height() / 2 + mIndicator.height() / 2;
    float maxY = frame.height() / 2 - mIndicator.height() / 2;

    x = Math.max(minX, Math.min(maxX, x));
    y = Math.max(minY, Math.min(maxY, y));

    // Turns center-relative offsets into view coordinates by adding the padded frame's half size
    // and the leading padding.
    x += frame.width()/2 + getPaddingLeft();
    y += frame.height()/2 + getPaddingTop();

    RectUtils.centerAt(mIndicator, (int)x, (int)y);
    canvas.drawRect(mIndicator, mForegroundPaint);
  }
}
