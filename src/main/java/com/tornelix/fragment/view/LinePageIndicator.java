/*
 * Draws a centred row of short horizontal lines, one per page of the attached pager's adapter.
 * setViewPager registers this view as a page-change listener. onPageSelected then moves the
 * highlighted index and redraws. The measured height is the stroke width plus the vertical
 * padding.
 */
package com.tornelix.fragment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tornelix.fragment.R;

/**
 * Draws one short line per page of a ViewPager, centred in a row; the line of the current page is
 * drawn in the accent colour and follows the pager as it changes page.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {
  private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint mPaintCurrent = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float mLineWidth;
  private final float mGap;
  private ViewPager mViewPager;
  private int mCurrentPage;

  public LinePageIndicator(Context context) {
    this(context, null);
  }

  public LinePageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    // Sizes are given in dp and scaled to pixels. At density 2, for example, lines are 32px long
    // with 12px gaps and a 6px stroke.
    mLineWidth = 16 * density;
    mGap = 6 * density;
    mPaintPage.setStrokeWidth(3 * density);
    mPaintPage.setColor(getResources().getColor(R.color.primary_light));
    mPaintCurrent.setStrokeWidth(3 * density);
    mPaintCurrent.setColor(getResources().getColor(R.color.accent));
  }

  /**
   * Attaches to the pager: the pager must already have its adapter, whose count gives the lines.
   */
  public void setViewPager(ViewPager viewPager) {
    // Unregisters from any previous pager so that its page changes no longer move this view's
    // highlight.
    if (mViewPager != null) {
      mViewPager.removeOnPageChangeListener(this);
    }
    mViewPager = viewPager;
    mViewPager.addOnPageChangeListener(this);
    // No callback fires for the page already showing, so the current item is read here.
    mCurrentPage = viewPager.getCurrentItem();
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mViewPager == null || mViewPager.getAdapter() == null) {
      return;
    }
    int count = mViewPager.getAdapter().getCount();
    // This is the row's full width. At density 1 with 3 pages it is 3*16 + 2*6 = 60px.
    float total = count * mLineWidth + (count - 1) * mGap;
    // Centres the row inside the padding. A 100px-wide view with no padding and a 60px row starts
    // at 20, so the lines begin at 20, 42 and 64.
    float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
    float y = getHeight() / 2f;
    for (int i = 0; i < count; i++) {
      float x = left + i * (mLineWidth + mGap);
      canvas.drawLine(x, y, x + mLineWidth, y, i == mCurrentPage ? mPaintCurrent : mPaintPage);
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height only needs to fit one stroke; resolveSize still keeps it within the limits of the
    // parent's spec.
    int height = (int) (mPaintPage.getStrokeWidth() + getPaddingTop() + getPaddingBottom());
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override public void onPageSelected(int position) {
    mCurrentPage = position;
    invalidate();
  }

  /**
   * Scroll progress is ignored, so the highlight jumps to the new page only when it is selected.
   */
  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageScrollStateChanged(int state) {
  }
}
