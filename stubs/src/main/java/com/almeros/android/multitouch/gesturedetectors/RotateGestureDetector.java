/*
 * Stand-in for the almeros multitouch RotateGestureDetector, which is not served here: a two
 * finger twist, reporting the turn of the line between the first two pointers since the previous
 * accepted event.
 */
package com.almeros.android.multitouch.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports a two-finger twist through onRotateBegin, onRotate and onRotateEnd, but unlike the
 * almeros library this stub makes no sloppy-gesture check for pointers near the screen edges and
 * no pressure-ratio check before onRotate, so every move of a started gesture reaches onRotate.
 */
public class RotateGestureDetector extends BaseGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener mListener;
    private float mPrevAngle;
    private float mCurrAngle;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        super(context);
        mListener = listener;
    }

    @Override protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
            resetState();
            mPrevEvent = MotionEvent.obtain(event);
            mTimeDelta = 0;
            updateStateByEvent(event);
            mGestureInProgress = mListener.onRotateBegin(this);
        }
    }

    @Override protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onRotateEnd(this);
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:
                updateStateByEvent(event);
                if (mListener.onRotate(this)) {
                    mPrevEvent.recycle();
                    mPrevEvent = MotionEvent.obtain(event);
                }
                break;
        }
    }

    @Override protected void updateStateByEvent(MotionEvent curr) {
        super.updateStateByEvent(curr);
        if (mPrevEvent.getPointerCount() >= 2 && curr.getPointerCount() >= 2) {
            mPrevAngle = angle(mPrevEvent);
            mCurrAngle = angle(curr);
        }
    }

    private static float angle(MotionEvent e) {
        return (float) Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0));
    }

    /**
     * Degrees turned from the previous to the current event, counterclockwise on screen positive;
     * a turn across the half circle can come out near ±360.
     */
    public float getRotationDegreesDelta() {
        return (float) Math.toDegrees(mPrevAngle - mCurrAngle);
    }
}
