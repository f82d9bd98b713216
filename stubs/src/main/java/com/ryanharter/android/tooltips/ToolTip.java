/*
 * Stand-in for the ryanharter Android tooltips library's ToolTip, which is not served here: a
 * tip bubble (a content view on a coloured background with a pointer) that ToolTipLayout shows
 * above or below its anchor view.
 */
package com.ryanharter.android.tooltips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ToolTip {

    final View anchor;
    final int gravity;
    final boolean dismissOnTouch;
    final TipView view;

    private ToolTip(Builder b) {
        anchor = b.anchor;
        gravity = b.gravity;
        dismissOnTouch = b.dismissOnTouch;
        view = new TipView(b.context, b.color, b.pointerSize, gravity == Gravity.BOTTOM);
        view.addView(b.contentView);
    }

    public static class Builder {
        private final Context context;
        private int color = 0xff000000;
        private View contentView;
        private int gravity = Gravity.TOP;
        private int pointerSize;
        private View anchor;
        private boolean dismissOnTouch;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /** Gravity.TOP puts the tip above the anchor, Gravity.BOTTOM below it. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Pointer size in dp. */
        public Builder pointerSize(int pointerSize) {
            this.pointerSize = pointerSize;
            return this;
        }

        public Builder anchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public ToolTip build() {
            return new ToolTip(this);
        }
    }

    /** The bubble: content padded on a coloured body, with a triangle towards the anchor. */
    static class TipView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int pointer;
        private final boolean pointerOnTop;
        float pointerX;

        TipView(Context context, int color, int pointerSizeDp, boolean pointerOnTop) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(color);
            this.pointer = (int) (pointerSizeDp * context.getResources().getDisplayMetrics().density);
            this.pointerOnTop = pointerOnTop;
            setPadding(pointer, pointer * (pointerOnTop ? 2 : 1), pointer, pointer * (pointerOnTop ? 1 : 2));
        }

        @Override protected void onDraw(Canvas canvas) {
            float top = pointerOnTop ? pointer : 0;
            float bottom = getHeight() - (pointerOnTop ? 0 : pointer);
            canvas.drawRect(0, top, getWidth(), bottom, paint);
            Path p = new Path();
            float tipY = pointerOnTop ? 0 : getHeight();
            float baseY = pointerOnTop ? top : bottom;
            p.moveTo(pointerX - pointer, baseY);
            p.lineTo(pointerX, tipY);
            p.lineTo(pointerX + pointer, baseY);
            p.close();
            canvas.drawPath(p, paint);
        }
    }
}
