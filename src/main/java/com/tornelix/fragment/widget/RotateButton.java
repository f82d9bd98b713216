/*
 * Draws a button as a ring with four short inward ticks at the left, top, right and bottom, plus
 * an indicator line from the center turned by a stored angle, with a faint white fill while
 * pressed. setRotation is overridden to store that angle for drawing instead of rotating the view.
 * setBackgroundColor is overridden to color the ring and ticks. Colors come from the
 * MovementButton attributes and stroke width from ringStrokeWidth.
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

public class RotateButton extends Button {

    /**
     * Also sets tick length (twice the stroke) and how far short of the ring the indicator stops
     * (three strokes).
     */
    private float mStrokeWidth;

    /**
     * Degrees, applied with canvas.rotate around the center, so positive values turn the indicator
     * clockwise from straight up.
     */
    private float mRotation;

    /**
     * White at alpha 0x19 of 0xFF, a faint highlight.
     */
    private Paint mPressedStatePaint = new Paint();
    private Paint mBackgroundPaint;
    private Paint mForegroundPaint;

    public RotateButton (Context context) {
        this(context, null);
    }

    public RotateButton (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateButton (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPressedStatePaint.setColor(Color.WHITE);
        mPressedStatePaint.setAlpha(0x19);
        mPressedStatePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);

        mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mForegroundPaint.setStyle(Paint.Style.STROKE);

        // The paints must already exist because the overridden color setters write into them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovementButton);
        setBackgroundColor(a.getColor(R.styleable.MovementButton_markColor, Color.GRAY));
        setForegroundColor(a.getColor(R.styleable.MovementButton_indicatorColor, Color.YELLOW));
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.RotateButton);
        // getDimension returns pixels, so the fallback 3 is 3 pixels.
        setStrokeWidth(a.getDimension(R.styleable.RotateButton_ringStrokeWidth, 3));
        a.recycle();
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

    @Override
    public void setRotation(float degrees) {
        mRotation = degrees;
        invalidate();
    }

    @Override
    public float getRotation() {
        return mRotation;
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
        //draw circle with tick marks and a rotated indicator
        Rect button = new Rect();
        getDrawingRect(button);
        // The pressed highlight covers the whole drawing rect, padding included, because padding
        // is removed after it.
        if (isPressed()) {
            canvas.drawRect(button, mPressedStatePaint);
        }
        button.left += getPaddingLeft();
        button.top += getPaddingTop();
        button.right -= getPaddingRight();
        button.bottom -= getPaddingBottom();
        // Half the smaller side minus the stroke width keeps the stroke inside. A 48x48 content
        // area with stroke 3 gives radius 21, and since the halving is integer division a 49-pixel
        // side also gives 21.
        float radius = Math.min(button.height(), button.width()) / 2 - mStrokeWidth;
        canvas.drawCircle(button.centerX(), button.centerY(), radius, mBackgroundPaint);
        // Each tick starts on the ring and points inward for two stroke widths.
        canvas.drawLine(button.centerX() - radius, button.centerY(), button.centerX() - radius +
                mStrokeWidth * 2, button.centerY(), mBackgroundPaint);
        canvas.drawLine(button.centerX(), button.centerY() - radius, button.centerX(), button
                .centerY() - radius + mStrokeWidth * 2, mBackgroundPaint);
        canvas.drawLine(button.centerX() + radius, button.centerY(), button.centerX() + radius -
                mStrokeWidth * 2, button.centerY(), mBackgroundPaint);
        canvas.drawLine(button.centerX(), button.centerY() + radius, button.centerX(), button
                .centerY() + radius - mStrokeWidth * 2, mBackgroundPaint);

        // Save and restore limit the rotation to the indicator line.
        canvas.save();
        canvas.rotate(mRotation, button.centerX() , button.centerY());
        // With radius 21 and stroke 3 the indicator is 12 pixels long.
        canvas.drawLine(button.centerX(), button.centerY(), button.centerX(), button.centerY() - radius + mStrokeWidth * 3, mForegroundPaint);
        canvas.restore();
    }
}
