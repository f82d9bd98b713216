/*
 * A vertical ScrollView tool panel that snaps between two stacked toolsets and reports the user's
 * choices of fragment, color, blend and blend intensity to a host through Callbacks. Three
 * horizontal ScrollingSelectionViews call ViewTransformers with each item's offset from center; an
 * item within half an item of center counts as selected, and the blend transformer also slides in
 * a fresh intensity slider showing the value stored in the host's Blendable. Touch handling tracks
 * drags past the touch slop, and releasing a drag ends in fullScroll to the top or bottom. Pack
 * navigation builds a new fragment selector for the neighboring pack and slides it in over the old
 * one. fullScroll, shuffle, resetBlends and setIntensity use mCallbacks without a null check, so
 * setCallbacks must come before they run.
 */
package com.tornelix.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tornelix.fragment.Blendable;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;
import com.tornelix.fragment.adapter.BlendAdapter;
import com.tornelix.fragment.adapter.ColorAdapter;
import com.tornelix.fragment.adapter.FragmentAdapter;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.widget.RotateButton;
import com.tornelix.fragment.widget.ScaleButton;
import com.tornelix.fragment.widget.ScrollingIntensityView;
import com.tornelix.fragment.widget.ScrollingSelectionView;
import com.tornelix.fragment.widget.TranslateButton;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ScrollingToolView extends ScrollView implements FragmentAdapter.OnItemClickListener, BlendAdapter.OnItemClickListener, ColorAdapter.OnItemClickListener {
    /**
     * Units passed to computeCurrentVelocity: 1000 gives pixels per second. Only the sign of the
     * resulting velocity is used to choose the snap direction.
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * A gesture stays at REST until the finger moves vertically more than the touch slop from the
     * down point, then stays SCROLLING until release.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    @InjectView(R.id.fragment_selector_container)
    FrameLayout fragmentSelectorContainer;

    @InjectView(R.id.color_selector)
    ScrollingSelectionView mColorSelector;

    @InjectView(R.id.blend_selector)
    ScrollingSelectionView mBlendSelector;

    @InjectView(R.id.intensity_container)
    FrameLayout mIntensityContainer;

    /**
     * Bound once from the layout, then replaced by a new slider at the end of every intensity
     * animation, so code must read this field afresh rather than keep the instance.
     */
    @InjectView(R.id.intensity_selector)
    ScrollingIntensityView mIntensitySelector;

    @InjectView(R.id.fragment_translate_button)
    TranslateButton mFragmentTranslateButton;

    @InjectView(R.id.fragment_rotate_button)
    RotateButton mFragmentRotateButton;

    @InjectView(R.id.fragment_scale_button)
    ScaleButton mFragmentScaleButton;

    @InjectView(R.id.photo_translate_button)
    TranslateButton mPhotoTranslateButton;

    @InjectView(R.id.photo_rotate_button)
    RotateButton mPhotoRotateButton;

    @InjectView(R.id.photo_scale_button)
    ScaleButton mPhotoScaleButton;

    @InjectView(R.id.random_button)
    ImageButton mRandomButton;

    @InjectView(R.id.reset_button)
    ImageButton mResetButton;

    @InjectView(R.id.switch_button)
    ImageButton mSwitchButton;

    @InjectView(R.id.random_button_2)
    ImageButton mRandomButton2;

    @InjectView(R.id.pack_store)
    ImageButton mPackStoreButton;

    /**
     * Injected first in the constructor, because the fragment selector and the pack navigation
     * read the current pack from it.
     */
    @Inject
    PackManager packManager;

    private BlendAdapter mBlendAdapter;

    private int mTouchState = TOUCH_STATE_REST;
    private int mTouchSlop;
    private int mMaximumVelocity;
    /**
     * Set only on ACTION_DOWN, so the slop test measures total travel from the down point, not the
     * distance per move.
     */
    private float mLastMotionY;

    /**
     * Obtained lazily on the first touch event; recycled and cleared only when a drag in SCROLLING
     * state is released.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Pixel height of the intensity selector, read from resources. It is both the height of each
     * new slider and the distance the sliders travel when swapped.
     */
    private int mIntensityHeight;

    /**
     * Blend id currently centered in the blend selector. It starts at 0, so when the first
     * centered blend has id 0 no change is reported and the slider is not animated.
     */
    private int mSelectedBlend;

    private Callbacks mCallbacks;
    /**
     * Shared by the color and blend selectors, not the fragment selector. Any non-idle state,
     * dragging or settling, reports onScrollingStarted, and only idle reports onScrollingEnded, so
     * a drag followed by a fling reports a start twice.
     */
    private RecyclerView.OnScrollListener mSelectorScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (mCallbacks != null) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mCallbacks.onScrollingEnded();
                        break;
                    default:
                        mCallbacks.onScrollingStarted();
                        break;
                }
            }
        }

    };

    public ScrollingToolView(Context context) {
        this(context, null);
    }

    public ScrollingToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Dependencies are injected before inflation because makeFragmentSelector reads packManager.
     * ButterKnife.inject must follow inflation, since it looks up the inflated children by id.
     */
    public ScrollingToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        FragmentApp app = (FragmentApp) context.getApplicationContext();
        app.component().inject(this);

        LayoutInflater.from(context).inflate(R.layout.view_scrolling_tool, this, true);
        ButterKnife.inject(this);

        // In the layout editor only the inflated layout is shown; no selectors, adapters or
        // listeners are set up.
        if (!isInEditMode()) {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            mTouchSlop = viewConfiguration.getScaledTouchSlop();
            mMaximumVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

            mIntensityHeight = context.getResources().getDimensionPixelSize(R.dimen.intensity_selector_height);

            // fragmentSelector is still null here, so makeFragmentSelector gives this first
            // selector MATCH_PARENT layout params.
            fragmentSelector = makeFragmentSelector(packManager.getCurrentPackIndex());
            fragmentSelectorContainer.addView(fragmentSelector);

            ColorAdapter colorAdapter = new ColorAdapter(this);
            mColorSelector.setAdapter(colorAdapter);

            mColorSelector.addDefaultItemDecoration();
            mColorSelector.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Adds 4 pixels of space on each side of every color item, on top of the
                    // default decoration.
                    outRect.set(4, 0, 4, 0);
                }
            });
            mColorSelector.setViewTransformer(mColorTransformer);
            // The color selector opens on its last color.
            mColorSelector.scrollToPosition(colorAdapter.getItemCount() - 1);
            mColorSelector.setOnScrollListener(mSelectorScrollListener);


            mBlendAdapter = new BlendAdapter(context, this);
            mBlendSelector.setAdapter(mBlendAdapter);
            mBlendSelector.addDefaultItemDecoration();
            mBlendSelector.setViewTransformer(mBlendTransformer);
            mBlendSelector.setOnScrollListener(mSelectorScrollListener);

            mIntensitySelector.setOnValueChangeListener(mIntensityListener);
        }
    }

    /**
     * Builds a fresh fragment selector for one pack. When a selector already exists, its layout
     * params are copied so the replacement fills the same slot. The layout-change listener pads
     * the adapter's header and footer so that the first and last fragments can reach the center,
     * where the transformer selects them.
     */
    private ScrollingSelectionView makeFragmentSelector(int packIndex) {
        final ScrollingSelectionView selector = new ScrollingSelectionView(getContext());
        if (fragmentSelector != null) {
            selector.setLayoutParams(new RecyclerView.LayoutParams(fragmentSelector.getLayoutParams()));
        } else {
            selector.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        }
        FragmentAdapter adapter = new FragmentAdapter(getContext(), packManager, packIndex, ScrollingToolView.this);
        selector.setAdapter(adapter);
        selector.setHasFixedSize(true);
        selector.setViewTransformer(fragmentViewTransformer);
        selector.setItemAnimator(null);
        selector.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LinearLayoutManager layout = (LinearLayoutManager) selector.getLayoutManager();
                int first = layout.findFirstVisibleItemPosition();
                int count = layout.getItemCount();
                View view = null;
                // find the first visible fragment item (view type 1)
                for (int i = first; i < count; i++) {
                    View child = layout.findViewByPosition(i);
                    if (child != null && layout.getItemViewType(child) == FragmentAdapter.ITEM_TYPE_ITEM) {
                        view = child;
                        break;
                    }
                }

                if (view != null) {
                    FragmentAdapter adapter = (FragmentAdapter) selector.getAdapter();
                    // The padding is half the selector width less half a fragment item's width.
                    // Example: a selector 600 px wide and an item 100 px wide give 300 - 50 = 250
                    // px for both the header and the footer.
                    int size = (right - left) / 2;
                    size = size - view.getWidth() / 2;

                    adapter.setHeaderViewSize(size);
                    adapter.setFooterViewSize(size);
                    adapter.notifyDataSetChanged();
                    // If the first visible position lies beyond half the item count, as after
                    // onPrevClick scrolls a new selector to its end, the list scrolls forward by
                    // the padding; otherwise it scrolls back by it. Transformations are then
                    // recomputed for the new positions.
                    if (first > count / 2) {
                        selector.scrollBy(size, 0);
                    } else {
                        selector.scrollBy(-size, 0);
                    }
                    selector.invalidateTransformations();
                }
            }
        });

        return selector;
    }

    /**
     * Replaces any earlier host. Null is checked only in the selector, slider and pack-store
     * paths.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }


    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        float maxScroll = getChildAt(0).getMeasuredHeight() - getMeasuredHeight();
        float scrollProgress = y / maxScroll;
        mSwitchButton.setScaleY(1 - 2 * scrollProgress);
        mResetButton.setAlpha(scrollProgress);
        mRandomButton2.setAlpha(scrollProgress);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        if (!result) {
            return false;
        }
        final int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_MOVE)
                && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    if (Math.abs(y - mLastMotionY) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float y = ev.getY();
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    if (Math.abs(y - mLastMotionY) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(SNAP_VELOCITY, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity();

                    // Overscrolling above the top snaps up, and overscrolling beyond the bottom
                    // snaps down; inside the range the sign of the velocity decides. A positive
                    // value, with the finger moving down, snaps to the top. Zero or negative snaps
                    // to the bottom, so a release with no motion scrolls down.
                    int height = getChildAt(0).getMeasuredHeight();
                    if (getScrollY() < 0) {
                        fullScroll(FOCUS_UP);
                    } else if (getScrollY() > height - getMeasuredHeight()) {
                        fullScroll(FOCUS_DOWN);
                    } else if (initialVelocity > 0) {
                        fullScroll(FOCUS_UP);
                    } else {
                        fullScroll(FOCUS_DOWN);
                    }

                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    mTouchState = TOUCH_STATE_REST;
                }
                return result;
            default:
                break;
        }

        result = super.onTouchEvent(ev);

        return result;
    }

    /**
     * Every snap, whether from a drag release or the switch button, notifies the host before
     * scrolling.
     */
    @Override public boolean fullScroll(int direction) {
        mCallbacks.onToolsetSwitched();
        return super.fullScroll(direction);
    }

    /**
     * Only scroll 0 counts as the top, matching isShowingBlends, so a panel left partway scrolled
     * snaps up.
     */
    @OnClick(R.id.switch_button) public void onSwitch() {
        if (getScrollY() == 0) {
            fullScroll(FOCUS_DOWN);
        } else {
            fullScroll(FOCUS_UP);
        }
    }

    public boolean isShowingBlends() {
        return getScrollY() != 0;
    }

    /**
     * posOffset is the item's offset from the selector's center in item widths. Image level goes 0 to
     * 10000 across -1..1 (0 gives 5000). Within half an item of center the blend becomes selected,
     * the intensity slider slides to its stored value, and the change is reported.
     */
    private ScrollingSelectionView.ViewTransformer mBlendTransformer = new ScrollingSelectionView.ViewTransformer() {
        @Override
        public void transformView(ScrollingSelectionView selector, View view, float posOffset) {
            BlendAdapter.ViewHolder holder = (BlendAdapter.ViewHolder) selector.getChildViewHolder(view);
            if (Math.abs(posOffset) <= 1) {
                holder.image.setImageLevel((int) (5000f * posOffset) + 5000);
            } else {
                holder.image.setImageLevel(0);
            }

            if (Math.abs(posOffset) <= 0.5f) {
                // The item id is the blend constant. higherBlend sets the slide direction: a
                // higher id drops the new slider in from above while the old one leaves downward,
                // and a lower id does the reverse. The new slider shows the value stored for that
                // blend in the host's Blendable.
                int blend = (int) selector.getChildItemId(view);
                if (blend != mSelectedBlend) {
                    boolean higherBlend = blend > mSelectedBlend;
                    mSelectedBlend = blend;
                    animateIntensityChange(getBlendValue(mSelectedBlend), higherBlend);
                    if (mCallbacks != null) {
                        mCallbacks.onBlendSelected(mSelectedBlend);
                    }
                }
            }
        }
    };

    private ScrollingSelectionView.ViewTransformer mColorTransformer = new ScrollingSelectionView.ViewTransformer() {
        @Override
        public void transformView(ScrollingSelectionView selector, View view, float posOffset) {
            ColorAdapter.ViewHolder holder = (ColorAdapter.ViewHolder) selector.getChildViewHolder(view);
            // Within one item of center, top and bottom slide sideways by the part of the width
            // not yet covered. Example: width 80 and posOffset = -0.25 gives -(80 - 20) = -60.
            if (Math.abs(posOffset) < 1f) {
                int width = view.getWidth();
                width = width - (int) (width * Math.abs(posOffset));
                if (posOffset < 0) {
                    width *= -1;
                }
                holder.top.setTranslationX(width);
                holder.bottom.setTranslationX(width);
            } else {
                holder.top.setTranslationX(0);
                holder.bottom.setTranslationX(0);
            }
            // Unlike blends, the centered color is reported on every transform pass while it is
            // within half an item of center, not only when it changes.
            if (Math.abs(posOffset) <= 0.5f && mCallbacks != null) {
                mCallbacks.onColorSelected(holder.color);
            }
        }
    };

    /**
     * Package-visible current fragment selector. During a pack switch it still points at the
     * outgoing selector until the slide animation ends.
     */
    RecyclerView fragmentSelector;
    private ScrollingSelectionView.ViewTransformer fragmentViewTransformer = new ScrollingSelectionView.ViewTransformer() {
        @Override public void transformView(ScrollingSelectionView selector, View view, float posOffset) {
            RecyclerView.ViewHolder viewHolder = selector.getChildViewHolder(view);
            int position = viewHolder.getAdapterPosition();
            // Holders without an adapter position are skipped before their type or index is read.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // only fragment items are transformed; view types 0 and 2 are skipped
            int type = viewHolder.getItemViewType();
            if (type == FragmentAdapter.ITEM_TYPE_NEXT || type == FragmentAdapter.ITEM_TYPE_PREV) {
                return;
            }

            FragmentAdapter.FragmentViewHolder holder = (FragmentAdapter.FragmentViewHolder) viewHolder;

            if (Math.abs(posOffset) <= 1) {
                holder.icon.setImageLevel((int) (5000f * posOffset) + 5000);
            } else {
                holder.icon.setImageLevel(0);
            }
            if (mCallbacks != null && Math.abs(posOffset) <= 0.5f) {
                // Adapter position 0 is the header, so the model index is one less. Example:
                // adapter position 3 gives model 2 of the current pack. As with colors, the
                // fragment is reported on every pass while it is within half an item of center.
                int index = holder.getAdapterPosition() - 1;
                Model model = packManager.getCurrentPack().models().get(index);
                mCallbacks.onFragmentSelected(index, model);
            }
        }
    };

    /**
     * Divides the slider value by 100 to get the stored intensity, so 50 becomes 0.5. It writes
     * the intensity for the selected blend with animate false, so the slider is not replaced in
     * response to its own movement. Does nothing without a host.
     */
    private ScrollingIntensityView.OnValueChangeListener mIntensityListener = new ScrollingIntensityView.OnValueChangeListener() {
        @Override
        public void onValueChange(float value) {
            if (mCallbacks != null) {
                float intensity = value / 100f;
                setIntensity(mSelectedBlend, intensity, false);
            }
        }
    };

    /**
     * Reads the stored intensity of one blend from the host's Blendable. Returns 0 when there is
     * no host or when the id matches none of the nine cases.
     */
    private float getBlendValue(int blend) {
        float value = 0f;
        if (mCallbacks != null) {
            Blendable blendable = mCallbacks.getBlendable();
            switch (blend) {
                case Blendable.BLEND_BRIGHTNESS:
                    value = blendable.getBrightness();
                    break;
                case Blendable.BLEND_CONTRAST:
                    value = blendable.getContrast();
                    break;
                case Blendable.BLEND_ADDITIVE:
                    value = blendable.getAdditive();
                    break;
                case Blendable.BLEND_BLUR:
                    value = blendable.getBlur();
                    break;
                case Blendable.BLEND_DIFFERENCE:
                    value = blendable.getDifference();
                    break;
                case Blendable.BLEND_SATURATION:
                    value = blendable.getSaturation();
                    break;
                case Blendable.BLEND_REDBLUE:
                    value = blendable.getRedBlue();
                    break;
                case Blendable.BLEND_OUTLINE:
                    value = blendable.getOutline();
                    break;
                case Blendable.BLEND_GLOW:
                    value = blendable.getGlow();
                    break;
            }
        }

        return value;
    }

    public void setIntensity(int blend, float intensity) {
        // Public entry for external changes; always animates.
        setIntensity(blend, intensity, true);
    }

    /**
     * Writes the value into the host's Blendable; an id that matches no case writes nothing. With
     * animate set and a blend other than the selected one, the blend selector scrolls to it on the
     * next animation frame. The blend transformer then selects it as it passes center and slides
     * in a slider showing the value just written. For the selected blend, the slider is swapped
     * directly.
     */
    public void setIntensity(final int blend, float intensity, boolean animate) {
        switch (blend) {
            case Blendable.BLEND_BRIGHTNESS:
                mCallbacks.getBlendable().setBrightness(intensity);
                break;
            case Blendable.BLEND_CONTRAST:
                mCallbacks.getBlendable().setContrast(intensity);
                break;
            case Blendable.BLEND_ADDITIVE:
                mCallbacks.getBlendable().setAdditive(intensity);
                break;
            case Blendable.BLEND_BLUR:
                mCallbacks.getBlendable().setBlur(intensity);
                break;
            case Blendable.BLEND_DIFFERENCE:
                mCallbacks.getBlendable().setDifference(intensity);
                break;
            case Blendable.BLEND_SATURATION:
                mCallbacks.getBlendable().setSaturation(intensity);
                break;
            case Blendable.BLEND_REDBLUE:
                mCallbacks.getBlendable().setRedBlue(intensity);
                break;
            case Blendable.BLEND_OUTLINE:
                mCallbacks.getBlendable().setOutline(intensity);
                break;
            case Blendable.BLEND_GLOW:
                mCallbacks.getBlendable().setGlow(intensity);
                break;
        }

        if (animate) {
            if (mSelectedBlend != blend) {
                ViewCompat.postOnAnimation(mBlendSelector, new Runnable() {
                    @Override public void run() {
                        Log.d("TAG", "smooth scorlling to position: " + mBlendAdapter.getBlendPosition(blend));
                        mBlendSelector.smoothScrollToPosition(mBlendAdapter.getBlendPosition(blend));
                    }
                });
            } else {
                animateIntensityChange(intensity, true);
            }
        }
    }

    /**
     * Creates a new slider set to newValue and places it one slider height above (animateIn) or
     * below. Over 100 ms it slides the new slider to 0 while the current slider moves the same
     * distance the other way. When the animation ends, the old slider is removed, the field points
     * at the new one and the listener is attached to it.
     */
    private void animateIntensityChange(float newValue, boolean animateIn) {
        float translation = (animateIn ? -1 : 1) * mIntensityHeight;

        final ScrollingIntensityView tempIntensityView = createIntensitySlider();
        // Multiplies the stored intensity back by 100, the inverse of mIntensityListener, so 0.3
        // shows as 30.
        tempIntensityView.setValue(newValue * 100f);
        tempIntensityView.setTranslationY(translation);

        if (tempIntensityView.getParent() == null) {
            mIntensityContainer.addView(tempIntensityView);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(tempIntensityView, View.TRANSLATION_Y, 0),
                ObjectAnimator.ofFloat(mIntensitySelector, View.TRANSLATION_Y, -1f * translation));
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIntensityContainer.removeView(mIntensitySelector);
                mIntensitySelector = tempIntensityView;
                mIntensitySelector.setOnValueChangeListener(mIntensityListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    public ScrollingSelectionView getColorSelector() {
        return mColorSelector;
    }

    public void setColorSelector(ScrollingSelectionView colorSelector) {
        mColorSelector = colorSelector;
    }

    /**
     * New sliders fill the width and are mIntensityHeight tall. They get no listener here, so a
     * slider reports changes only after animateIntensityChange finishes and attaches one.
     */
    private ScrollingIntensityView createIntensitySlider() {
        ScrollingIntensityView tempIntensitySelector = new ScrollingIntensityView(getContext());
        tempIntensitySelector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mIntensityHeight));
        return tempIntensitySelector;
    }

    /**
     * Bound to both random buttons.
     */
    @OnClick({R.id.random_button, R.id.random_button_2}) public void shuffle() {
        mCallbacks.onShuffleClicked();
    }

    /**
     * The host hears onResetClicked as soon as the button is pressed, before the dialog, so it is
     * told even when the user cancels. Blends are cleared only on the positive button.
     */
    @OnClick(R.id.reset_button) public void resetBlends() {
        mCallbacks.onResetClicked();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.reset_effects_alert_title)
                .setMessage(R.string.reset_effects_alert_message)
                .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doResetBlends();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Clears every blend id from 0 to BLEND_COUNT - 1 by pointing mSelectedBlend at each in turn
     * and feeding the listener 0, which writes without animation. It then restores the selection
     * and slides in a slider at 0. Without a host the listener does nothing, and only the slider
     * animates.
     */
    public void doResetBlends() {
        int current = mSelectedBlend;
        for (int i = 0; i < Blendable.BLEND_COUNT; i++) {
            mSelectedBlend = i;
            mIntensityListener.onValueChange(0f);
        }
        mSelectedBlend = current;
        animateIntensityChange(0f, true);
    }

    /**
     * Slides the photo and fragment button rows in opposite directions by the photo rotate
     * button's height. Example: height 48 with forPhoto true moves the photo buttons from 48 to 0
     * and the fragment buttons from 0 to -48; false runs both the other way.
     */
    public void selectMovementButtons(boolean forPhoto) {
        float start = forPhoto ? mPhotoRotateButton.getHeight() : 0;
        float end = forPhoto ? 0 : mPhotoRotateButton.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(mPhotoRotateButton, View.TRANSLATION_Y, start, end),
                ObjectAnimator.ofFloat(mPhotoTranslateButton, View.TRANSLATION_Y, start, end),
                ObjectAnimator.ofFloat(mPhotoScaleButton, View.TRANSLATION_Y, start, end),
                ObjectAnimator.ofFloat(mFragmentRotateButton, View.TRANSLATION_Y, -end, -start),
                ObjectAnimator.ofFloat(mFragmentScaleButton, View.TRANSLATION_Y, -end, -start),
                ObjectAnimator.ofFloat(mFragmentTranslateButton, View.TRANSLATION_Y, -end, -start)
        );
        animatorSet.start();
    }

    public TranslateButton getPhotoTranslateButton() {
        return mPhotoTranslateButton;
    }

    public RotateButton getPhotoRotateButton() {
        return mPhotoRotateButton;
    }

    public ScaleButton getPhotoScaleButton() {
        return mPhotoScaleButton;
    }

    public TranslateButton getFragmentTranslateButton() {
        return mFragmentTranslateButton;
    }

    public RotateButton getFragmentRotateButton() {
        return mFragmentRotateButton;
    }

    public ScaleButton getFragmentScaleButton() {
        return mFragmentScaleButton;
    }

    public void setAllItemsEnabled(final boolean enabled) {
        // Deferred to the next animation frame.
        ViewCompat.postOnAnimation(this, new Runnable() {
            @Override public void run() {
                mBlendAdapter.setAllItemsEnabled(enabled);
            }
        });
    }

    /**
     * Host contract. getBlendable is called on every intensity read and write, so it must return a
     * Blendable whenever those paths run.
     */
    public interface Callbacks {
        void onFragmentSelected(int index, Model model);

        void onBlendSelected(int blend);

        void onColorSelected(int color);

        void onScrollingStarted();

        void onScrollingEnded();

        void onShuffleClicked();

        void onResetClicked();

        void onToolsetSwitched();

        void onPackStoreClicked();

        Blendable getBlendable();
    }

    @OnClick(R.id.pack_store) public void showPackStore() {
        if (mCallbacks != null) {
            mCallbacks.onPackStoreClicked();
        }
    }

    /**
     * Scrolls by adapter position, which is the fragment index plus the header at position 0.
     * Selection follows when the transformer sees the item near center.
     */
    public void selectFragmentAtIndex(int index) {
        int offset = 1; // for header
        fragmentSelector.smoothScrollToPosition(index + offset);
    }

    /**
     * On the first pack, opens the pack store instead. Otherwise the pack manager switches at
     * once, and a selector for the previous pack starts at its last item. It slides in from the
     * left while the old one leaves to the right, and it replaces fragmentSelector only when the
     * animation ends.
     */
    @Override public void onPrevClick() {
        int index = packManager.getCurrentPackIndex();
        if (index == 0) {
            showPackStore();
        } else {
            packManager.setCurrentPack(index - 1);
            final RecyclerView newSelector = makeFragmentSelector(index - 1);
            newSelector.scrollToPosition(newSelector.getAdapter().getItemCount() - 1);
            fragmentSelectorContainer.addView(newSelector);
            List<Animator> anims = new ArrayList<>();
            anims.add(ObjectAnimator.ofFloat(fragmentSelector, View.TRANSLATION_X, 0, fragmentSelectorContainer.getWidth()));
            anims.add(ObjectAnimator.ofFloat(newSelector, View.TRANSLATION_X, -fragmentSelectorContainer.getWidth(), 0));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    fragmentSelectorContainer.removeView(fragmentSelector);
                    fragmentSelector = newSelector;
                }
            });
            animatorSet.playTogether(anims);

            animatorSet.start();
        }
    }

    /**
     * Mirrors onPrevClick: the last pack opens the store. Otherwise the new selector keeps its
     * start position and enters from the right.
     */
    @Override public void onNextClick() {
        int index = packManager.getCurrentPackIndex();
        if (index == packManager.size() - 1) {
            showPackStore();
        } else {
            packManager.setCurrentPack(index + 1);
            final RecyclerView newSelector = makeFragmentSelector(index + 1);
            fragmentSelectorContainer.addView(newSelector);
            List<Animator> anims = new ArrayList<>();
            anims.add(ObjectAnimator.ofFloat(fragmentSelector, View.TRANSLATION_X, 0, -fragmentSelectorContainer.getWidth()));
            anims.add(ObjectAnimator.ofFloat(newSelector, View.TRANSLATION_X, fragmentSelectorContainer.getWidth(), 0));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    fragmentSelectorContainer.removeView(fragmentSelector);
                    fragmentSelector = newSelector;
                }
            });
            animatorSet.playTogether(anims);
            animatorSet.start();
        }
    }

    /**
     * Switches to the pack with this sku and swaps the fragment selector at once, without
     * animation. The new selector copies the old one's layout params, because fragmentSelector is
     * still set when it is built.
     */
    public void setSelectedPack(String sku) {
        packManager.setCurrentPack(sku);
        int index = packManager.getCurrentPackIndex();
        fragmentSelectorContainer.removeView(fragmentSelector);
        fragmentSelector = makeFragmentSelector(index);
        fragmentSelectorContainer.addView(fragmentSelector);
    }

    /**
     * Clicks on any selector item only center that item; selection comes from the transformer once
     * the item is near center.
     */
    @Override
    public void onFragmentClick(View view) {
        centerItem(fragmentSelector, view);
    }

    @Override
    public void onBlendClick(View item) {
        centerItem(mBlendSelector, item);
    }

    @Override
    public void onColorClick(View item) {
        centerItem(mColorSelector, item);
    }

    /**
     * Scrolls so the item's center meets the selector's center. Example: a selector 600 wide and
     * an item 100 wide at left 400 give a target left of 300 - 50 = 250, so it scrolls by 150.
     */
    private void centerItem(RecyclerView selector, View item) {
        int center = selector.getWidth() / 2;
        int itemCenter = item.getWidth() / 2;
        int left = center - itemCenter;
        selector.smoothScrollBy(item.getLeft() - left, 0);
    }

}
