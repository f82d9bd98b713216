package com.tornelix.fragment.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Reveals an "on" drawable over an "off" one by the level, as a selector item slides through the
 * centre: level 5000 shows only the on drawable, and towards 0 or 10000 the on part slides out to
 * one side (horizontally for orientation 1, vertically for 2) until only the off drawable shows.
 */
public class RevealDrawable extends Drawable {

    private static final int VERTICAL = 2;

    private final Drawable mOff;
    private final Drawable mOn;
    private final int mOrientation;
    private final Rect mRect = new Rect();

    public RevealDrawable(Drawable off, Drawable on, int orientation) {
        mOff = off;
        mOn = on;
        mOrientation = orientation;
    }

    /**
     * A drawable of its own over the same images, so each row can hold its own level and bounds.
     */
    public RevealDrawable copy() {
        return new RevealDrawable(newDrawable(mOff), newDrawable(mOn), mOrientation);
    }

    private static Drawable newDrawable(Drawable d) {
        ConstantState state = d.getConstantState();
        return state != null ? state.newDrawable() : d;
    }

    @Override protected void onBoundsChange(Rect bounds) {
        mOff.setBounds(bounds);
        mOn.setBounds(bounds);
    }

    @Override protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        // -1..1: how far the on part has slid out, to the start (negative) or to the end.
        float shift = (getLevel() - 5000) / 5000f;
        boolean vertical = mOrientation == VERTICAL;
        int lo = vertical ? b.top : b.left;
        int hi = vertical ? b.bottom : b.right;
        int edge = (int) (Math.min(1f, Math.abs(shift)) * (hi - lo));
        int cut = shift < 0 ? hi - edge : lo + edge;
        drawPart(canvas, mOn, shift < 0 ? lo : cut, shift < 0 ? cut : hi, vertical);
        drawPart(canvas, mOff, shift < 0 ? cut : lo, shift < 0 ? hi : cut, vertical);
    }

    private void drawPart(Canvas canvas, Drawable d, int start, int end, boolean vertical) {
        if (end <= start) return;
        mRect.set(getBounds());
        if (vertical) {
            mRect.top = start;
            mRect.bottom = end;
        } else {
            mRect.left = start;
            mRect.right = end;
        }
        canvas.save();
        canvas.clipRect(mRect);
        d.draw(canvas);
        canvas.restore();
    }

    @Override public int getIntrinsicWidth() {
        return Math.max(mOff.getIntrinsicWidth(), mOn.getIntrinsicWidth());
    }

    @Override public int getIntrinsicHeight() {
        return Math.max(mOff.getIntrinsicHeight(), mOn.getIntrinsicHeight());
    }

    @Override public void setAlpha(int alpha) {
        mOff.setAlpha(alpha);
        mOn.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        mOff.setColorFilter(cf);
        mOn.setColorFilter(cf);
    }

    @Override public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
