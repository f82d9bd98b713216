package com.tornelix.fragment.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes, so its pages change only through setCurrentItem (e.g. from the
 * tabs) and a page's own horizontal gestures stay with the page.
 */
public class NoSwipeViewPager extends ViewPager {

  public NoSwipeViewPager(Context context) {
    super(context);
  }

  public NoSwipeViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    return false;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    return false;
  }
}
