/*
 * Implements a slider as a scroll view holding a strip made of a half-length spacer, an image and
 * another half-length spacer, and maps the scroll offset to a value between 0 and 1. The
 * constructor reads the slider image, orientation and spacer drawables from XML attributes and
 * builds the children. onMeasure sizes the spacers, and onLayout or setValue scrolls to the stored
 * value. User scrolling flows back through the inner scroll views' onScrollChanged into
 * updateScrollPosition, which stores the value without scrolling again and notifies listeners.
 * Only the value is kept across instance state save and restore.
 */
package com.tornelix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.tornelix.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable slider whose scroll position maps to a value between 0 and 1.
 */
public class ScrollingIntensityView extends RelativeLayout {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private int orientation;
    /**
     * Stored unclamped, exactly as passed to setValue; clamping happens only when it is turned
     * into a scroll offset.
     */
    private float value;
    private View startSpacer;
    private View endSpacer;
    private ImageView background;
    private ViewGroup scrollView;

    /**
     * Listeners are called in the order they were added; duplicates are kept and called once per
     * entry.
     */
    private List<OnValueChangeListener> listeners = new ArrayList<>();

    public ScrollingIntensityView(Context context) {
        this(context, null);
    }

    public ScrollingIntensityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingIntensityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.startSpacer = new View(getContext());
        this.endSpacer = new View(getContext());
        this.background = new ImageView(context);
        this.background.setAdjustViewBounds(true);
        this.background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ScrollingIntensityView, defStyle, 0);

        // -1 marks an attribute that was not set, and the checks below skip those.
        int slider = a.getResourceId(R.styleable.ScrollingIntensityView_slider, -1);
        this.orientation = a.getInt(R.styleable.ScrollingIntensityView_orientation, VERTICAL);
        int startOverflow = a.getResourceId(R.styleable.ScrollingIntensityView_startOverflowDrawable, -1);
        int endOverflow = a.getResourceId(R.styleable.ScrollingIntensityView_endOverflowDrawable, -1);
        a.recycle();

        if (startOverflow > -1) {
            startSpacer.setBackgroundResource(startOverflow);
        }
        if (endOverflow > -1) {
            endSpacer.setBackgroundResource(endOverflow);
        }

        // Orientation is fixed here: it picks the scroll view class, the container direction and
        // the child's id, and nothing changes it later.
        if (isVertical()) {
            this.scrollView = new InternalVerticalScrollView(context);
        } else {
            this.scrollView = new InternalHorizontalScrollView(context);
        }
        scrollView.setId(getScrollViewId());
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setVerticalScrollBarEnabled(false);
        this.scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(isVertical() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        container.setGravity(isVertical() ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        container.addView(startSpacer);
        container.addView(background);
        container.addView(endSpacer);

        // The strip becomes the scroll view's only child, which getChildAt(0) relies on when
        // computing the scroll range.
        scrollView.addView(container);

        if (slider != -1) {
            setSliderImageResource(slider);
        }
    }

    public void setSliderImageResource(@DrawableRes int image) {
        this.background.setImageResource(image);
    }

    public void addOnValueChangeListener(OnValueChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnValueChangeListener(OnValueChangeListener listener) {
        listeners.remove(listener);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        setValue(value, true);
    }

    /**
     * With doAnimation false only the field changes and the view does not scroll.
     * updateScrollPosition relies on this so that a user scroll does not trigger another scroll.
     * Otherwise the scroll is applied on the next animation frame.
     */
    public void setValue(float value, boolean doAnimation) {
        this.value = value;
        if (doAnimation) {
            ViewCompat.postOnAnimation(this, new Runnable() {
                @Override
                public void run() {
                    refreshScrollPosition();
                }
            });
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);

        // The scroll view fills this view and takes its touches, so the listener is set on it as
        // well.
        scrollView.setOnTouchListener(l);
    }

    public boolean isVertical() {
        return orientation == VERTICAL;
    }

    private int getScrollViewId() {
        return isVertical() ? R.id.intensity_scroll_view_vertical : R.id.intensity_scroll_view_horizontal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams startParams = startSpacer.getLayoutParams();
        // Each spacer is half of this view's length along the scroll axis, so together they add
        // one view length to the strip and the scroll range equals the image length.
        startParams.width = isVertical() ? ViewGroup.LayoutParams.MATCH_PARENT : getMeasuredWidth() / 2;
        startParams.height = isVertical() ? getMeasuredHeight() / 2 : ViewGroup.LayoutParams.MATCH_PARENT;

        ViewGroup.LayoutParams endParams = endSpacer.getLayoutParams();
        endParams.width = isVertical() ? ViewGroup.LayoutParams.MATCH_PARENT : getMeasuredWidth() / 2;
        endParams.height = isVertical() ? getMeasuredHeight() / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Reapplies the stored value after each layout, including a value restored from saved
        // state before the view was laid out.
        refreshScrollPosition();
    }

    /**
     * The scroll range is the strip length minus the view length. Example: an image 400 px tall in
     * a 300 px view gives 150 px spacers, a 700 px strip and a range of 400. Vertically, value
     * 0.25 gives scrollY (int)(400 × 0.75) = 300, because the vertical slider puts 1 at the top.
     * Horizontally the same value gives scrollX 100.
     */
    private void refreshScrollPosition() {
        float newValue = Math.max(0f, Math.min(1f, value));
        if (isVertical()) {
            int y = scrollView.getChildAt(0).getHeight() - getHeight();
            this.scrollView.setScrollY((int) (y * (1 - newValue)));
        } else {
            int x = scrollView.getChildAt(0).getWidth() - getWidth();
            this.scrollView.setScrollX((int) (x * newValue));
        }
    }


    private void updateScrollPosition(int x, int y) {
        float max;
        if (isVertical()) {
            max = scrollView.getChildAt(0).getHeight() - getHeight();
        } else {
            max = scrollView.getChildAt(0).getWidth() - getWidth();
        }
        // Inverse of refreshScrollPosition: with a range of 400, a vertical scrollY of 100 gives
        // 0.25, which becomes 1 − 0.25 = 0.75 after the inversion below.
        float newValue = isVertical() ? y / max : x / max;
        newValue = Math.max(0f, Math.min(1f, newValue));
        if (isVertical()) {
            newValue = 1 - newValue;
        }

        setValue(newValue, false);

        // Listeners receive the clamped value just stored.
        for (OnValueChangeListener listener : listeners) {
            listener.onValueChange(this, value);
        }
    }

    /**
     * Listener to changes in the value
     */
    public interface OnValueChangeListener {
        void onValueChange(ScrollingIntensityView intensityView, float value);
    }

    private class InternalVerticalScrollView extends ScrollView {
        public InternalVerticalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Negative offsets are ignored and produce no value change.
            if (t >= 0) {
                updateScrollPosition(l, t);
            }
        }
    }

    private class InternalHorizontalScrollView extends HorizontalScrollView {
        public InternalHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (l >= 0) {
                updateScrollPosition(l, t);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the value is written; the returned state wraps the empty base state.
        super.onSaveInstanceState();
        SavedState savedState = new SavedState(AbsSavedState.EMPTY_STATE);
        savedState.value = this.value;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above, and the restored value
        // takes effect at the next onLayout.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.value = savedState.value;
    }

    static class SavedState extends BaseSavedState {
        float value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes: the base state, then the float.
         */
        public SavedState(Parcel source) {
            super(source);
            value = source.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(value);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
