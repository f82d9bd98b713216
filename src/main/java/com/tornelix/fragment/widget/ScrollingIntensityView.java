package com.tornelix.fragment.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelix.fragment.R;

public class ScrollingIntensityView extends RelativeLayout {

  public interface OnValueChangeListener {
    void onValueChange(float value);
  }

  private InternalHorizontalScrollView mScrollView;
  private View mLeftSpacer;
  private View mRightSpacer;
  private ImageView mIndicatorView;
  private TextView mValueView;

  private float mValue;

  private GestureDetector mGestureDetector;
  private OnValueChangeListener mListener;

  public ScrollingIntensityView(Context context) {
    this(context, null);
  }

  public ScrollingIntensityView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrollingIntensityView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mScrollView = new InternalHorizontalScrollView(context);
    mScrollView.setId(R.id.intensity_scroll_view);
    mScrollView.setHorizontalScrollBarEnabled(false);
    addView(mScrollView);

    LinearLayout container = new LinearLayout(context);
    mScrollView.addView(container);

    ImageView sliderBackground = new ImageView(context);
    sliderBackground.setImageResource(R.drawable.scrolling_slider_bg);
    sliderBackground.setAdjustViewBounds(true);
    container.addView(sliderBackground);

    // We add spacing on both sides so the user can scroll all the way. If you think about it, the user
    // physically controls the middle of this view, but just like a ScrollView, to be able to scroll to the
    // ends, the end positions of the indicator are actually 1/2 the width of the view for either edge. So
    // here we add these spacing items to fill this space so the user can physically scroll the indicator to the
    // ends without the scroll view treating it as intent to scroll off the end of the scrolling content.
    mLeftSpacer = new View(getContext());
    container.addView(mLeftSpacer, 0);
    mRightSpacer = new View(getContext());
    container.addView(mRightSpacer);

    mIndicatorView = new ImageView(context);
    mIndicatorView.setImageResource(R.drawable.scrolling_slider_indicator);
    LayoutParams l = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    l.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.intensity_scroll_view);
    l.addRule(RelativeLayout.CENTER_HORIZONTAL);
    mIndicatorView.setLayoutParams(l);
    addView(mIndicatorView);

    mValueView = new TextView(context);

    if (!isInEditMode()) {
      mValueView.setTextAppearance(context, R.style.TextAppearance_ValueIndicator);
    }

    DoubleTapListener doubleTapListener = new DoubleTapListener();
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    mGestureDetector.setOnDoubleTapListener(doubleTapListener);

    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    mValueView.setLayoutParams(params);
    mValueView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    addView(mValueView);
  }

  public OnValueChangeListener getOnValueChangeListener() {
    return mListener;
  }

  public void setOnValueChangeListener(OnValueChangeListener listener) {
    mListener = listener;
  }

  public void setValue(float value) {
    setValue(value, true);
  }

  public void setValue(float value, boolean shouldScroll) {
    mValue = value;

    mValueView.setText(String.valueOf((int)mValue));

    // onLayout applies the value to the scroll position.
    if (shouldScroll) {
      requestLayout();
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Spacer widths depend on where the indicator ends up after layout, so they can only be set
    // here; setting new layout params requests another layout pass.
    if (changed) {
      int indicatorLeft = mIndicatorView.getLeft();
      ViewGroup.LayoutParams params = mLeftSpacer.getLayoutParams();
      // The spacers reach a quarter of the indicator's width under it on each side, so the slider
      // ends line up with the indicator rather than the view edges.
      params.width = indicatorLeft + (mIndicatorView.getWidth() / 4);
      mLeftSpacer.setLayoutParams(params);

      ViewGroup.LayoutParams params2 = mRightSpacer.getLayoutParams();
      params2.width = getWidth() - mIndicatorView.getRight() + (mIndicatorView.getWidth() / 4);
      mRightSpacer.setLayoutParams(params2);

    }

    // The scroll range is the content width minus this view's width, so a scroll of 0 maps to -100
    // and max maps to 100. For example, content 1500 and view 500 give max 1000; a value of 50
    // gives percent 0.75 and scrollX 750.
    int max = mScrollView.getChildAt(0).getWidth() - getWidth();

    // 0-1
    float percent = (mValue / 200f) + .5f;

    // cap percent at 0 - 1
    percent = Math.max(0, Math.min(1, percent));

    // Layout runs again after every spacer width change, so the scroll position is reapplied even
    // when changed is false.
    mScrollView.setScrollX((int) (max * percent));
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Only the double-tap detector sees intercepted events; returning true takes the gesture from
    // the scroll view.
    return mGestureDetector.onTouchEvent(ev);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    return mGestureDetector.onTouchEvent(event)
        || super.onTouchEvent(event);
  }

  private void updateScrollPosition(int scrollX, int scrollY) {
    float scroll = scrollX;
    int max = mScrollView.getChildAt(0).getWidth() - getWidth();
    // Inverse of the mapping in onLayout: scroll 750 of max 1000 gives 0.25 after centering, then
    // 50 after scaling. A content width equal to the view width makes max 0 and the division
    // yields infinity or NaN.
    scroll = (scroll / max) - .5f;

    // scale from -0.5-0.5 to -100 to 100
    scroll *= 200;

    // cap scroll at -100 to 100
    scroll = Math.max(-100, Math.min(100, scroll));

    // False here because the scroll view is already at this position; asking for another scroll
    // would feed back into this method.
    setValue(scroll, false);

    if (mListener != null) {
      mListener.onValueChange(mValue);
    }
  }

  private class InternalHorizontalScrollView extends HorizontalScrollView {
    public InternalHorizontalScrollView(Context context) {
      super(context);
    }

    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);

      // Negative offsets come from overscroll and would map below -100 before the cap, so they are
      // dropped instead of reported.
      if (l < 0) {
        // We're over scrolling, ignore
        return;
      }

      updateScrollPosition(l, t);
    }
  }

  /**
   * Double tap resets the slider to its centre.
   */
  private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    @Override public boolean onDoubleTap(MotionEvent e) {
      int max = mScrollView.getChildAt(0).getWidth() - getWidth();
      // Animates back to the middle of the scroll range, which is value 0; each animated step
      // reaches onScrollChanged and reports a value.
      ObjectAnimator anim = ObjectAnimator.ofInt(mScrollView, "scrollX", mScrollView.getScrollX(), max / 2);
      anim.start();
      return true;
    }
  }
}
