/*
 * Rotation detector built on the multitouch library's RotateGestureDetector that overrides how a
 * gesture begins and how move events are applied while one is in progress.
 */
package com.tornelix.fragment.view;

import android.content.Context;
import android.view.MotionEvent;

import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;

/**
 * Rotate gesture detector that starts a gesture as soon as two fingers are on the screen.
 */
public class SimpleRotateGestureDetector extends RotateGestureDetector {
  protected final OnRotateGestureListener mListener;

  public SimpleRotateGestureDetector(Context context, OnRotateGestureListener listener) {
    super(context, listener);
    this.mListener = listener;
  }

  @Override protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
    if (event.getPointerCount() >= 2) {
      // The baseline is a copy of this event with zero elapsed time, and onRotateBegin decides
      // whether the gesture really starts.
      resetState();

      this.mPrevEvent = MotionEvent.obtain(event);
      this.mTimeDelta = 0L;

      updateStateByEvent(event);

      this.mGestureInProgress = this.mListener.onRotateBegin(this);
    }
  }

  @Override protected void handleInProgressEvent(int actionCode, MotionEvent event) {
    switch (actionCode) {
      case MotionEvent.ACTION_MOVE:
        updateStateByEvent(event);

        boolean updatePrevious = this.mListener.onRotate(this);
        // The baseline moves to this event only when the listener consumes the step; otherwise
        // rotation keeps accumulating from the older event.
        if (updatePrevious) {
          this.mPrevEvent.recycle();
          this.mPrevEvent = MotionEvent.obtain(event);
        }
        break;

      default:
        super.handleInProgressEvent(actionCode, event);
    }
  }
}
