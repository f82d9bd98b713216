/*
 * Stand-in for the base gesture detector of the almeros Android multitouch library, which is not
 * served here: keeps the previous and current MotionEvent of a gesture and hands each event to
 * the subclass, as a start event or as an event of the gesture in progress.
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {
    protected final Context mContext;
    protected boolean mGestureInProgress;
    protected MotionEvent mPrevEvent;
    protected MotionEvent mCurrEvent;
    protected long mTimeDelta;

    public BaseGestureDetector(Context context) {
        mContext = context;
    }

    /**
     * Always consumes the event, so the view keeps receiving the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int actionCode = event.getActionMasked();
        if (!mGestureInProgress) {
            handleStartProgressEvent(actionCode, event);
        } else {
            handleInProgressEvent(actionCode, event);
        }
        return true;
    }

    protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    /**
     * Takes a copy of curr as the current event; mPrevEvent must be set.
     */
    protected void updateStateByEvent(MotionEvent curr) {
        if (mCurrEvent != null) mCurrEvent.recycle();
        mCurrEvent = MotionEvent.obtain(curr);
        mTimeDelta = curr.getEventTime() - mPrevEvent.getEventTime();
    }

    protected void resetState() {
        if (mPrevEvent != null) mPrevEvent.recycle();
        if (mCurrEvent != null) mCurrEvent.recycle();
        mPrevEvent = null;
        mCurrEvent = null;
        mGestureInProgress = false;
    }
}
