/*
 * Shows an image under an overlay that shades everything outside a centered crop rectangle, lets
 * the user pan and pinch-zoom the image behind it, and reports the crop in source-image pixels.
 * setImageUri only records the URI and flags a load; the decode happens on the next onDraw, capped
 * at the canvas's maximum bitmap size. A pre-draw listener then sizes the crop rectangle to the
 * bitmap's aspect ratio and zooms to fit. Every draw runs ensureCentered, which raises the scale
 * to at least mMinScale and shifts the image so it covers the crop rectangle. getFinalClippingRect
 * maps that rectangle back through the inverted view matrix and the sample size.
 */
package com.tornelix.fragment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;

import com.tornelix.common.util.BitmapUtils;
import com.tornelix.fragment.R;

/**
 * Class used as a custom view to show crop area
 *
 */
public class ImageCropView extends ImageViewTouchBase {
    /**
     * Initial value of mAspectRatio; the real ratio replaces it once a bitmap arrives.
     */
    public static final float ASPECT_RATIO_NONE = 0f;
    private OnImageLoadListener mListener;
    private float mAspectRatio = ASPECT_RATIO_NONE;
    private int mOverlayColor;
    /**
     * Set by setImageUri and cleared only after a successful decode, so after a failed decode
     * every draw tries the load again.
     */
    private boolean mNeedsImageLoad;
    /**
     * Downsampling factor of the displayed bitmap; getFinalClippingRect multiplies by it to get
     * back to source pixels.
     */
    private int sampleSize;
    private Uri imageUri;

    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;

    /**
     * Source image bounds from loadImage; getNoClipRect maps them to screen.
     */
    private Rect originalBounds;
    /**
     * Crop rectangle in view coordinates; null until setAspectRatio or getClippingRect fills it,
     * and onDraw skips the overlay while it is null.
     */
    private Rect mClippingRect;
    /**
     * Recomputed by setAspectRatio through minZoom; while it is still 0, ensureCentered and
     * onScale put no floor on the scale.
     */
    private float mMinScale;
    private Paint mOverlayPaint;
    /**
     * Gap in pixels between the view edge and the crop rectangle on whichever axis limits the
     * crop.
     */
    private int mOverlayPadding;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageCropView);
        mOverlayColor = a.getColor(R.styleable.ImageCropView_cropOverlayColor, Color.GRAY);
        mOverlayPaint = new Paint();
        mOverlayPaint.setColor(mOverlayColor);
        mOverlayPadding = a.getDimensionPixelSize(R.styleable.ImageCropView_cropOverlayPadding, 0);
        a.recycle();
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        mListener = listener;
    }

    public Bitmap getBitmap() {
        return mBitmapDisplayed.getBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true claims the whole gesture so scroll
        // and scale callbacks keep arriving.
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The load waits for a draw because the canvas limits are only known here; maxSize is the
        // smaller of the two limits.
        if (mNeedsImageLoad) {
            int maxSize = Math.min(canvas.getMaximumBitmapHeight(), canvas.getMaximumBitmapWidth());
            loadImage(imageUri, maxSize);
        }
        // Correcting the matrix before super.onDraw makes the correction show in the same frame.
        ensureCentered();
        super.onDraw(canvas);
        // The four bands are the full width above the clip, a strip to its left, the full width
        // below, and a strip to its right. Together they cover the area outside the clip without
        // overlapping.
        if (mClippingRect != null) {
            canvas.save();
            canvas.drawRect(0, 0, canvas.getWidth(), mClippingRect.top, mOverlayPaint);
            canvas.drawRect(0, mClippingRect.top, mClippingRect.left, mClippingRect.bottom, mOverlayPaint);
            canvas.drawRect(0, mClippingRect.bottom, canvas.getWidth(), canvas.getHeight(), mOverlayPaint);
            canvas.drawRect(mClippingRect.right, mClippingRect.top, canvas.getWidth(), mClippingRect.bottom, mOverlayPaint);
            canvas.restore();
        }
    }

    private void loadImage(Uri imageUri, int maxSize) {
        originalBounds = BitmapUtils.loadOrientedBitmapBounds(getContext(), imageUri);
        sampleSize = BitmapUtils.calculateSampleSize(originalBounds, maxSize);

        final Bitmap bm = BitmapUtils.loadOrientedConstrainedBitmapWithBackouts(getContext(),
                imageUri, maxSize);
        // On failure the listener is told and mNeedsImageLoad stays true.
        if (bm == null) {
            if (mListener != null) {
                mListener.failedToLoadImage(imageUri);
            }
        } else {
            // Passing true for resetAspect rebuilds the crop rectangle for this bitmap on the next
            // pre-draw.
            setImageBitmapResetBase(bm, false, true);
            mNeedsImageLoad = false;
        }
    }

    /**
     * Only records the URI; the invalidate leads to the onDraw that performs the load.
     */
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        mNeedsImageLoad = true;
        invalidate();
    }

    @Override
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        setImageBitmapResetBase(bitmap, resetSupp, true);
    }

    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp, final boolean
            resetAspect) {
        super.setImageBitmapResetBase(bitmap, resetSupp);
        // The crop rectangle depends on the laid-out size and the new bitmap, so it waits for the
        // next pre-draw. The listener removes itself so it runs once, and returning false cancels
        // that draw pass when the bitmap is null.
        if (resetAspect) {
            //reset cropRect after bitmap is loaded
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    if (bitmap != null) {
                        setAspectRatio(BitmapUtils.getAspectRatio(bitmap));
                        setScale(getMatchingScale());
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Maps originalBounds through mBaseMatrix and rounds the result to whole pixels; when no
     * bitmap is shown it returns an empty rectangle.
     */
    public Rect getNoClipRect() {
        Rect noClipRect;
        if (mBitmapDisplayed.getBitmap() == null) {
            noClipRect = new Rect();
        } else {
            RectF noClipRectF = new RectF(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
            mBaseMatrix.mapRect(noClipRectF);
            noClipRect = new Rect();
            noClipRectF.round(noClipRect);
        }
        return noClipRect;
    }

    public Rect getClippingRect() {
        // With no aspect ratio applied yet, the crop falls back to the image's own base-mapped
        // bounds.
        if (mClippingRect == null) mClippingRect = getNoClipRect();
        return mClippingRect;
    }

    /**
     * Takes the smaller of the clip-to-image ratios on the two axes. For a 600x600 clip and a
     * 1000x800 image, fw is 0.6 and fh is 0.75, so it returns 0.6.
     */
    public float getMatchingScale() {
        Rect rect = getNoClipRect();
        float fw = (float) getClippingRect().width() / rect.width();
        float fh = (float) getClippingRect().height() / rect.height();
        return Math.min(fw, fh);
    }

    @Override
    public float getScale() {
        return super.getScale();
    }

    public void setScale(float scale) {
        super.zoomTo(scale);
    }

    /**
     * Inverting the image matrix takes view coordinates to displayed-bitmap coordinates, and the
     * post-scale then reaches source pixels. With a sample size of 2, bitmap x from 100 to 300
     * becomes 200 to 600.
     */
    public RectF getFinalClippingRect() {
        Matrix invertedMatrix = new Matrix();
        getImageViewMatrix().invert(invertedMatrix);
        invertedMatrix.postScale(sampleSize, sampleSize);
        RectF finalRect = new RectF(mClippingRect);
        invertedMatrix.mapRect(finalRect);
        return finalRect;
    }

    public int getOverlayPadding() {
        return mOverlayPadding;
    }

    public void setOverlayPadding(int overlayPadding) {
        mOverlayPadding = overlayPadding;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Example: a 1080x1920 view (ratio 0.5625), padding 40 and ratio 1.5 take the else branch.
     * That gives cropWidth 1000 and cropHeight 666, with x 40 and y 627, so the rect is (40, 627,
     * 1040, 1293).
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;

        // Reads the laid-out size, so it needs a measured view; the bitmap path calls it from a
        // pre-draw listener.
        float viewAspectRatio = (float) getWidth() / getHeight();
        int cropWidth;
        int cropHeight;
        // A ratio narrower than the view's makes height the limit.
        if (mAspectRatio < viewAspectRatio) {
            cropHeight = getHeight() - (mOverlayPadding * 2);
            cropWidth = (int) (cropHeight * mAspectRatio);
        } else {
            cropWidth = getWidth() - (mOverlayPadding * 2);
            cropHeight = (int) (cropWidth * (1 / mAspectRatio));
        }

        final int x = (getWidth() - cropWidth) / 2;
        final int y = (getHeight() - cropHeight) / 2;
        // The rect is built from margins on both sides, so integer halving can leave it one pixel
        // larger than cropWidth or cropHeight.
        mClippingRect = new Rect(x, y, getWidth() - x, getHeight() - y);

        // The minimum scale depends on the crop rectangle, so it has to be recomputed here.
        mMinScale = minZoom();
        invalidate();
    }


    /**
     * Maps the bitmap through the base matrix and takes the larger clip-to-image ratio, so the
     * image covers the clip on both axes. For a 1000x666 clip and a 1080x720 image that is about
     * 0.926.
     */
    protected float minZoom() {
        if (mBitmapDisplayed.getBitmap() == null) {
            return 1F;
        }

        final Matrix m = mBaseMatrix;
        RectF rect = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(), mBitmapDisplayed
                .getBitmap().getHeight());
        m.mapRect(rect);
        float width = rect.width();
        float height = rect.height();
        final float fw = (float) mClippingRect.width() / width;
        final float fh = (float) mClippingRect.height() / height;
        return Math.max(fw, fh);
    }

    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!isEnabled()) {
                return false;
            }

            // adjust scale
            float minScale = getMinScale();
            // Applies the detector's step-by-step factor to the current scale and holds it at the
            // minimum; there is no maximum here.
            float scale = getScale() * detector.getScaleFactor();

            if (scale < minScale) {
                scale = minScale;
            }

            zoomTo(scale, detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isEnabled()) {
                return false;
            }

            // Scroll distances are the previous position minus the current one, so they are
            // negated to make the image follow the finger.
            panBy(-distanceX, -distanceY);
            return true;
        }
    }


    private float getMinScale() {
        return mMinScale;
    }

    /**
     * Keeps the image at least at the minimum scale and moves it so that it covers the clipping rect.
     */
    private void ensureCentered() {
        if (mBitmapDisplayed.getBitmap() != null) {
            if (getScale() < mMinScale) zoomTo(mMinScale);
            Matrix m = getImageViewMatrix();
            RectF rectf = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(), mBitmapDisplayed
                    .getBitmap().getHeight());
            // Uses the full view matrix, so rect is the image's current on-screen bounds.
            m.mapRect(rectf);
            Rect rect = new Rect(0, 0, mBitmapDisplayed.getBitmap().getWidth(), mBitmapDisplayed
                    .getBitmap().getHeight());
            rectf.round(rect);

            int targetHeight = getHeight();
            int targetWidth = getWidth();
            int targetTop = 0;
            int targetLeft = 0;
            // With no crop rectangle the target is the whole view.
            if (mClippingRect != null) {
                targetHeight = mClippingRect.height();
                targetWidth = mClippingRect.width();
                targetTop = mClippingRect.top;
                targetLeft = mClippingRect.left;
            }

            final float deltaX, deltaY;

            // On each axis, an edge that has moved inside the target is pulled back to the
            // target's edge, checking left or top first. With the target left at 40 and the image
            // left at 60, deltaX is -20.
            if (rect.left > targetLeft) {
                deltaX = -rect.left + targetLeft;
            } else if (rect.right < targetWidth + targetLeft) {
                deltaX = targetWidth + targetLeft - rect.right;
            } else {
                deltaX = 0;
            }

            if (rect.top > targetTop) {
                deltaY = -rect.top + targetTop;
            } else if (rect.bottom < targetHeight + targetTop) {
                deltaY = targetHeight + targetTop - rect.bottom;
            } else {
                deltaY = 0;
            }

            postTranslate(deltaX, deltaY);
            // Pushes the translated matrix to the view so the shift takes effect.
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Needs a displayed bitmap. It rotates 90 degrees into a new bitmap and keeps the current crop
     * rectangle by passing false for resetAspect.
     */
    public void rotateImage() {
        Matrix m = new Matrix();
        m.postRotate(90);
        Bitmap orig = getBitmap();
        Bitmap bm = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), m, true);
        // The old bitmap is recycled, so one obtained earlier from getBitmap must not be drawn
        // again.
        orig.recycle();
        setImageBitmapResetBase(bm, true, false);
    }

    public interface OnImageLoadListener {
        void failedToLoadImage(Uri imageUri);
    }
}
