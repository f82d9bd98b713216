/*
 * Shows a help bubble inside a RelativeLayout: the content view stacked with a triangle that
 * points at an anchor view, placed just above or below it. showAsPopup builds the children and
 * attaches the view. Placement needs the view's height, so before the first layout it is left to
 * onPreDraw. dismiss detaches everything so the bubble can be shown again.
 */
package com.tornelix.fragment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornelix.fragment.R;

import java.lang.ref.WeakReference;

public class HelpView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener {
  private PointerDrawable mPointer;
  private View mContentView;
  private boolean mIsShowing;
  private boolean mDimensionsKnown;
  private int mGravity;
  /**
   * Extra distance in pixels by which the popup is raised relative to the anchor, for either
   * gravity.
   */
  private int mOffset = 0;
  /**
   * Pointer width in pixels; its height is half this, so 40 gives a 40 by 20 triangle.
   */
  private int mPointerSize = 40;
  /**
   * Anchor and container are held weakly, so the popup does not keep them alive, and their getters
   * return null once they are collected.
   */
  private WeakReference<View> mAnchor = new WeakReference<>(null);
  private WeakReference<RelativeLayout> mContainerView = new WeakReference<>(null);

  public HelpView(Context context, AttributeSet attrs, int defStyleAttr){
    super(context, attrs, defStyleAttr);

    setOrientation(VERTICAL);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    getViewTreeObserver().addOnPreDrawListener(this);
  }

  public HelpView(Context context) {
    this(context, null);
  }

  public HelpView(Context context, AttributeSet attrs){
    this(context, attrs, 0);
  }

  @Override
  public boolean onPreDraw() {
    // Runs once: the first pre-draw means layout has happened and getHeight is valid, so later
    // shows can be positioned at once.
    getViewTreeObserver().removeOnPreDrawListener(this);
    mDimensionsKnown = true;

    if (mContentView != null && getContainerView() != null &&
        getAnchor() != null && mGravity != Gravity.NO_GRAVITY) {
      findDropDownPosition(getContainerView(), getAnchor(), mGravity);
    }

    return true;
  }

  public boolean isShowing(){
    return mIsShowing;
  }
  public void setShowing(boolean isShowing){
    mIsShowing = isShowing;
  }

  public View getContentView(){
    return mContentView;
  }
  public void setContentView(View contentView){
    mContentView = contentView;
  }

  public RelativeLayout getContainerView(){
    return mContainerView.get();
  }
  public void setContainerView(RelativeLayout containerView){
    mContainerView = new WeakReference<>(containerView);
  }

  public View getAnchor(){
    return mAnchor.get();
  }
  public void setAnchor(View anchor){
    mAnchor = new WeakReference<>(anchor);
  }


  public void dismiss(){
    // Clears the flag and takes the pointer, the content and this view off the container, so the
    // popup can be shown again.
    if(isShowing() && mContentView != null) {
      this.mIsShowing = false;
      removeAllViews();
      ((ViewGroup) getParent()).removeView(this);
    }
  }

  public void showAsPopup(RelativeLayout container, View anchor, int gravity){

    if(!isShowing() && mContentView != null) {
      mIsShowing = true;
      mGravity = gravity;

      setAnchor(anchor);
      setContainerView(container);


      // Bottom gravity puts the popup below the anchor, so an upward triangle goes above the
      // content. Top gravity puts a downward one below the content, and other vertical gravities
      // add no pointer.
      if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
        mPointer = new PointerDrawable(getContext(), true, getResources().getColor(R.color.accent));
        mPointer.setLayoutParams(new ViewGroup.LayoutParams(mPointerSize, mPointerSize / 2));
        setPointerBackgroundColor(mPointer);
        addView(mPointer);
      }

      addView(this.mContentView);

      if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
        mPointer = new PointerDrawable(getContext(), false, getResources().getColor(R.color.accent));
        mPointer.setLayoutParams(new ViewGroup.LayoutParams(mPointerSize, mPointerSize / 2));
        setPointerBackgroundColor(mPointer);
        addView(mPointer);
      }


      if(mDimensionsKnown) {
        findDropDownPosition(container, anchor, gravity);
      }

      container.addView(this);

    }
  }

  private void setPointerBackgroundColor(View pointer) {
  }


  private void findDropDownPosition(RelativeLayout container, View anchor, int gravity){


    int[] containerLocation = new int[2];
    container.getLocationOnScreen(containerLocation);

    int[] anchorLocation = new int[2];
    anchor.getLocationOnScreen(anchorLocation);

    // x is the anchor's horizontal center in container coordinates, and y starts at the anchor's
    // top. Example: a container at screen (0, 100) and an anchor at (300, 500) sized 80 by 40,
    // with offset 0, give x 340 and y 400.
    int x = anchorLocation[0] - containerLocation[0] + (anchor.getWidth() / 2);
    int y = anchorLocation[1] - containerLocation[1] - mOffset;

    // Top gravity lifts the popup by its own height so its bottom meets the anchor's top, so a
    // popup 150 tall gets y 250. Otherwise it starts at the anchor's bottom, at y 440.
    if((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
      y -= getHeight();
    } else {
      y += anchor.getHeight();
    }


    // The popup stays at the container's left edge and only the pointer shifts, by half its size
    // so its tip sits on x: 340 − 20 = 320.
    setX(0);
    setY(y);

    mPointer.setX(x - mPointerSize / 2);


  }

  class PointerDrawable extends View{

    private Paint mPaint;
    private boolean mUp;

    public PointerDrawable(Context context, boolean pointsUp, int color) {
      super(context);
      mUp = pointsUp;
      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaint.setColor(color);
      mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      Path p = new Path();

      // Upward means the apex is at top center and the base runs along the bottom; downward
      // mirrors it with the base along the top.
      if(mUp) {

        p.moveTo(0, getHeight());
        p.lineTo(getWidth() / 2, 0);
        p.lineTo(getWidth(), getHeight());
        p.lineTo(0, getHeight());


      } else {
        p.moveTo(0, 0);
        p.lineTo(getWidth() / 2, getHeight());
        p.lineTo(getWidth(), 0);
        p.lineTo(0, 0);

      }


      canvas.drawPath(p, mPaint);


    }
  }



}
