/*
 * Stand-in for the ryanharter Android tooltips library's ToolTipLayout, which is not served here:
 * an overlay that places each added ToolTip by its anchor view and removes its tips (and any
 * other views added to it) on dismiss(), or on the first touch when a tip asks for that. Touches
 * are never consumed, so the views below still get them.
 */
package com.ryanharter.android.tooltips;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ToolTipLayout extends FrameLayout {

    private final List<ToolTip> tips = new ArrayList<>();

    public ToolTipLayout(Context context) {
        this(context, null);
    }

    public ToolTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTooltip(ToolTip tip) {
        tips.add(tip);
        addView(tip.view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Removes every tip and every other view shown in this layout. */
    public void dismiss() {
        tips.clear();
        removeAllViews();
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (ToolTip tip : tips) {
                if (tip.dismissOnTouch) {
                    post(new Runnable() {
                        @Override public void run() {
                            dismiss();
                        }
                    });
                    break;
                }
            }
        }
        return false;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] self = new int[2];
        int[] at = new int[2];
        getLocationInWindow(self);
        for (ToolTip tip : tips) {
            if (tip.anchor == null) continue;
            tip.anchor.getLocationInWindow(at);
            Rect a = new Rect(at[0] - self[0], at[1] - self[1], 0, 0);
            a.right = a.left + tip.anchor.getWidth();
            a.bottom = a.top + tip.anchor.getHeight();
            int w = tip.view.getMeasuredWidth();
            int h = tip.view.getMeasuredHeight();
            int x = Math.max(0, Math.min(getWidth() - w, a.centerX() - w / 2));
            int y = tip.gravity == Gravity.BOTTOM ? a.bottom : a.top - h;
            tip.view.layout(x, y, x + w, y + h);
            tip.view.pointerX = a.centerX() - x;
        }
    }
}
