/*
 * Stand-in for the almeros multitouch MoveGestureDetector, which is not served here: a drag with
 * one or more fingers, reporting how far the focus (the mean of the pointers) moved since the
 * previous accepted event. A finger going down or up restarts the focus, so it does not jump.
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector extends BaseGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mPrevFocus = new PointF();
    private final PointF mCurrFocus = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        super(context);
        mListener = listener;
    }

    @Override protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        if (actionCode == MotionEvent.ACTION_DOWN) {
            resetState();
            mPrevEvent = MotionEvent.obtain(event);
            mTimeDelta = 0;
            updateStateByEvent(event);
            mPrevFocus.set(mCurrFocus);
            mGestureInProgress = mListener.onMoveBegin(this);
        }
    }

    @Override protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onMoveEnd(this);
                resetState();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                focus(event, actionCode == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1, mPrevFocus);
                mCurrFocus.set(mPrevFocus);
                mPrevEvent.recycle();
                mPrevEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                if (mListener.onMove(this)) {
                    mPrevFocus.set(mCurrFocus);
                    mPrevEvent.recycle();
                    mPrevEvent = MotionEvent.obtain(event);
                }
                break;
        }
    }

    @Override protected void updateStateByEvent(MotionEvent curr) {
        super.updateStateByEvent(curr);
        focus(curr, -1, mCurrFocus);
    }

    /**
     * Mean position of the event's pointers, leaving out the pointer at index skip.
     */
    private static void focus(MotionEvent e, int skip, PointF out) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            x += e.getX(i);
            y += e.getY(i);
            n++;
        }
        out.set(n == 0 ? 0 : x / n, n == 0 ? 0 : y / n);
    }

    /**
     * Pixels the focus moved from the previous to the current event.
     */
    public PointF getFocusDelta() {
        return new PointF(mCurrFocus.x - mPrevFocus.x, mCurrFocus.y - mPrevFocus.y);
    }
}
