/*
 * Draws a button as a scale gauge on a grid of 48 units across its width: a small center square, a
 * fixed 20-unit square, and a foreground square whose side follows mScale, with a faint white fill
 * while pressed. Colors come from the MovementButton attributes. Stroke width is recomputed from
 * the width on each draw, which overwrites any value set through setStrokeWidth.
 */
package com.tornelix.fragment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

import com.tornelix.fragment.R;
import com.tornelix.fragment.util.RectUtils;

public class ScaleButton extends Button {

    private float mStrokeWidth;
    /**
     * At 1 both onDraw branches give a 12-unit foreground square: 32*1-20 and 12+0.
     */
    private float mScale = 1;

    private Paint mPressedStatePaint = new Paint();
    private Paint mBackgroundPaint;
    private Paint mForegroundPaint;

    /**
     * Reads no stroke attribute; onDraw derives the stroke from the width.
     */
    public ScaleButton (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPressedStatePaint.setColor(Color.WHITE);
        mPressedStatePaint.setAlpha(0x19);
        mPressedStatePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);

        mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundPaint.setStyle(Paint.Style.STROKE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovementButton);
        setBackgroundColor(a.getColor(R.styleable.MovementButton_markColor, Color.GRAY));
        setForegroundColor(a.getColor(R.styleable.MovementButton_indicatorColor, Color.YELLOW));
        a.recycle();
    }

    public ScaleButton (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleButton (Context context) {
        this(context, null);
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

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
        invalidate();
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.mStrokeWidth = strokeWidth;
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        mForegroundPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        if (isPressed()) {
            canvas.drawRect(drawingRect, mPressedStatePaint);
        }

        //set size relative to button size
        setStrokeWidth(drawingRect.width() / 48f * 4.2f);

        float top;

        // The centre square is 4 of 48 units, at least 3 px.
        top = 4 * (drawingRect.width() / 48f);
        top = Math.max(top, 3);
        // The int cast truncates the side to whole pixels before centering.
        Rect rect = new Rect(0, 0, (int) top, (int) top);
        RectUtils.centerAt(rect, drawingRect.centerX(), drawingRect.centerY());
        canvas.drawRect(rect, mBackgroundPaint);

        // The foreground square matches this 20-unit reference at scale 2, since 12 + 8 equals 20.
        top = 20f * (drawingRect.width() / 48f);
        top = Math.min(top, drawingRect.width());
        rect = new Rect(0, 0, (int) top, (int) top);
        RectUtils.centerAt(rect, drawingRect.centerX(), drawingRect.centerY());
        canvas.drawRect(rect, mBackgroundPaint);

        // Above 1 the square grows 8 units per unit of scale, up to the width minus half a stroke.
        // At 48 pixels wide, scale 3 gives 28 pixels.
        if (mScale > 1) {
            top = 12 + 8 * (mScale - 1);
            top *= (drawingRect.width() / 48f);
            top = Math.min(top, drawingRect.width() - mStrokeWidth / 2f);
        } else {
            // At or below 1 it shrinks 32 units per unit of scale, with a floor of 3 pixels. At 48
            // pixels wide, scale 0.75 gives 4 and scale 0.5 gives -4, which is raised to 3.
            top = 32 * mScale - 20;
            top *= (drawingRect.width() / 48f);
            top = Math.max(top, 3);
        }
        rect = new Rect(0, 0, (int) top, (int) top);
        RectUtils.centerAt(rect, drawingRect.centerX(), drawingRect.centerY());
        canvas.drawRect(rect, mForegroundPaint);
    }
}
