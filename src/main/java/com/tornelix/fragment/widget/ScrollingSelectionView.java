/*
 * Horizontal RecyclerView that snaps the item under its middle to the center and reports each
 * child's distance from the center. Every scroll event passes through an internal listener: it
 * first hands each child's offset to an optional ViewTransformer, then forwards the event to a
 * delegate listener. When a scroll comes to rest, the listener smooth-scrolls the child covering
 * the center so its midpoint lines up with the view's midpoint, and a flag stops the idle state
 * that follows from snapping again. Programmatic smoothScrollToPosition uses a scroller that aims
 * at item centers, and the optional decoration pads the end items so they can reach the center.
 */
package com.tornelix.fragment.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ScrollingSelectionView extends RecyclerView {
  private static final String TAG = ScrollingSelectionView.class.getSimpleName();

  public interface ViewTransformer {
    public void transformView(ScrollingSelectionView scrollView, View view, float posOffset);
  }

  private RecyclerView.OnScrollListener delegateScrollListener;
  private RecyclerView.OnScrollListener internalScrollListener = new InternalOnScrollListener();

  private CenteringLayoutManager layoutManager;

  private ViewTransformer viewTransformer;

  public ScrollingSelectionView(Context context) {
    this(context, null);
  }

  public ScrollingSelectionView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ScrollingSelectionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Goes to the superclass directly, because the override below only stores a delegate; the
    // internal listener has to be the one registered, or transforms and snapping never run.
    super.setOnScrollListener(internalScrollListener);

    layoutManager = new CenteringLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(layoutManager);
  }

  public void addDefaultItemDecoration() {
    addItemDecoration(new DefaultDecoration());
  }

  /**
   * Only the delegate is replaced; the internal listener stays registered, and passing null just
   * stops forwarding.
   */
  @Override public void setOnScrollListener(OnScrollListener listener) {
    delegateScrollListener = listener;
  }

  public void setViewTransformer(ViewTransformer viewTransformer) {
    this.viewTransformer = viewTransformer;
  }

  public int getCenter() {
    // Center in this view's coordinates, in which its children are placed.
    return getWidth() / 2;
  }

  /**
   * Reapply transformations to the views.
   */
  public void invalidateTransformations() {
    // Deferred to the next animation frame, then runs the transform pass with a zero delta, which
    // also forwards a zero scroll to the delegate.
    ViewCompat.postOnAnimation(this, new Runnable() {
      @Override
      public void run() {
        internalScrollListener.onScrolled(ScrollingSelectionView.this, 0, 0);
      }
    });
  }

  @Override public boolean onTouchEvent(MotionEvent e) {
    return super.onTouchEvent(e);
  }

  private class InternalOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Set once the listener starts its own snap scroll, so the IDLE that ends that snap is
     * consumed instead of snapping again; a new drag clears it.
     */
    private boolean compuScroll = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

      final int center = getCenter();

      if (viewTransformer != null) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
          final View v = recyclerView.getChildAt(i);
          final int viewWidth = v.getWidth();
          final int viewCenter = v.getLeft() + (viewWidth / 2);

          // Offset in item widths, negative left of center: a 100-wide child centered at 250 in a
          // 400-wide view (center 200) gives 0.5.
          final float posOffset = (float)(viewCenter - center) / (float)viewWidth;

          viewTransformer.transformView(ScrollingSelectionView.this, v, posOffset);
        }
      }

      if (delegateScrollListener != null) {
        delegateScrollListener.onScrolled(recyclerView, dx, dy);
      }
    }

    @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      switch (newState) {
        // The break on a missing center child leaves only the switch, so the delegate is still
        // told about the state change.
        case SCROLL_STATE_IDLE:
          if (compuScroll) {
            compuScroll = false;
          } else {
            final View v = getCenterView(recyclerView);
            if (v == null) break;

            final int center = getCenter();

            // Distance from the child's left edge to where it would sit if centered: view width
            // 400, child left 120, width 100 gives 120 - 150 = -30, so the content scrolls 30
            // pixels to the right.
            final int delta = v.getLeft() - (center - (v.getWidth()/2));

            recyclerView.smoothScrollBy(delta, 0);

            compuScroll = true;
          }
          break;
        case SCROLL_STATE_DRAGGING:
          compuScroll = false;
          break;
      }

      if (delegateScrollListener != null) {
        delegateScrollListener.onScrollStateChanged(recyclerView, newState);
      }
    }

    /**
     * Returns the first child whose span has its left strictly before the center and its right at
     * or past it, or null when no child covers the center, in which case nothing snaps.
     */
    private View getCenterView(RecyclerView recyclerView) {
      final int center = recyclerView.getWidth()/2;

      for (int i = 0; i < recyclerView.getChildCount(); i++) {
        View v = recyclerView.getChildAt(i);
        if (v.getLeft() < center && v.getRight() >= center) {
          return v;
        }
      }
      return null;
    }
  }

  private class CenteringLayoutManager extends LinearLayoutManager {
    public CenteringLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    /**
     * Replaces the default scroller so programmatic scrolls to a position end with that item
     * centered rather than just visible.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
      final CenteringSmoothScroller centeringSmoothScroller
          = new CenteringSmoothScroller(getContext());
      centeringSmoothScroller.setTargetPosition(position);
      startSmoothScroll(centeringSmoothScroller);
    }
  }

  /**
   * A smooth scroller that keeps the selected item centered.
   */
  private class CenteringSmoothScroller extends LinearSmoothScroller {
    public CenteringSmoothScroller(Context context) {
      super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
      // Ignores snapPreference and returns the shift from the view's midpoint to half the box's
      // span: box 0..400, view 300..400 gives 200 - 350 = -150.
      final int viewCenter = viewStart + ((viewEnd - viewStart) / 2);
      final int boxCenter = (boxEnd - boxStart) / 2;

      final int distance = boxCenter - viewCenter;

      return distance;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      int first = layoutManager.findFirstVisibleItemPosition();
      int last = layoutManager.findLastVisibleItemPosition();

      // 0 - 1
      float amtVisible = (float)(last - first) / layoutManager.getItemCount();

      // Milliseconds per pixel, larger when more of the list is visible: first 2, last 6 of 20
      // items gives 0.2, and at 480 dpi 100 * 0.2 / 480 ≈ 0.042.
      float speedPerPixel = 100f * amtVisible / (float)displayMetrics.densityDpi;
      return speedPerPixel;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
      if (getChildCount() == 0) {
        return null;
      }

      final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
      final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
      // Compares the target with the middle visible position: first 4, last 8 gives 6, so target 3
      // yields -1 (toward the start) and 6 or more yields 1.
      final int center = (lastVisibleItemPosition - firstVisibleItemPosition) / 2 + firstVisibleItemPosition;
      final int direction = (targetPosition < center) ? -1 : 1;

      if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
        return new PointF(direction, 0);
      } else {
        return new PointF(0, direction);
      }
    }
  }

  private class DefaultDecoration extends ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
      final LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
      final int pos = parent.getChildLayoutPosition(view);

      // Padding of half the parent minus half the item: parent 400, item 100 gives 150, letting
      // the first item's center reach 200. With a single item only this first branch runs, so no
      // trailing padding is added.
      if (pos == 0) {
        final int padding = (parent.getWidth() / 2) - (view.getWidth() / 2);

        if (lm.getOrientation() == LinearLayoutManager.HORIZONTAL) {
          outRect.left = padding;
        } else {
          outRect.top = padding;
        }
      } else if (pos == state.getItemCount() - 1) {
        final int padding = (parent.getWidth() / 2) - (view.getWidth() / 2);

        if (lm.getOrientation() == LinearLayoutManager.HORIZONTAL) {
          outRect.right = padding;
        } else {
          outRect.bottom = padding;
        }
      }
    }
  }
}
