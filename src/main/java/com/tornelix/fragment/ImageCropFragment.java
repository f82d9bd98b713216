/*
 * Lets the user crop one image to a chosen aspect ratio and hands the result to the hosting
 * activity. The image Uri arrives in the arguments from newInstance and is loaded into the
 * ImageCropView in onActivityCreated. Ratio buttons, the orientation flip and the rotate button
 * then adjust the view's aspect ratio and scale through property animators. Tapping done logs an
 * analytics event and starts CropTask, which returns the original Uri when no ratio is selected,
 * or writes the cropped region to a cache JPEG and reports that file's Uri through
 * onFinishedCropping.
 */
package com.tornelix.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.common.util.BitmapUtils;
import com.tornelix.fragment.util.IoUtils;
import com.tornelix.fragment.widget.ImageCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCropFragment extends TrackedFragment
        implements ImageCropView.OnImageLoadListener {

    private static final String TAG = "ImageCropFragment";

    /**
     * Implemented by the hosting activity; onFinishedCropping gets the cropped file's Uri, the
     * original Uri when no ratio was chosen, or null if writing the file failed.
     */
    public interface Callbacks {
        void onFinishedCropping(Uri cropped);
        void onCancelCropping();

    }

    private static Callbacks sDefaultCallbacks = new Callbacks() {
        @Override
        public void onFinishedCropping(Uri cropped) {
        }

        @Override
        public void onCancelCropping() {

        }
    };

    /**
     * Holds the no-op set outside attach, so a CropTask result delivered after detach is dropped.
     */
    private Callbacks mCallbacks = sDefaultCallbacks;

    @InjectView(R.id.crop_view) ImageCropView mCropView;
    @InjectView(R.id.flip_ratio) ImageButton mAspectRotateButton;
    @InjectView(R.id.done) ImageButton mDoneButton;

    @InjectView(R.id.ratio_1_1) TextView mRatio11;
    @InjectView(R.id.ratio_5_4) TextView mRatio54;
    @InjectView(R.id.ratio_none) TextView mRatioNone;
    @InjectView(R.id.ratio_3_2) TextView mRatio32;
    @InjectView(R.id.ratio_16_9) TextView mRatio169;

    // Aspect ratio of the selected option.
    private float mAspectRatio = 0;

    /**
     * The ratio view currently marked selected; starts as the no-ratio option and decides in
     * CropTask whether any cropping happens.
     */
    private View mSelectedAspectButton;

    private Uri mImagePath;

    /**
     * True when the chosen ratio is shown flipped, in which case mAspectRatio holds the reciprocal
     * of the button's value.
     */
    private boolean mAspectRotated;

    /**
     * The Uri goes under the "image" key, the same key onActivityCreated reads back.
     */
    public static ImageCropFragment newInstance(Uri imagePath) {
        ImageCropFragment f = new ImageCropFragment();

        Bundle args = new Bundle();
        args.putParcelable("image", imagePath);

        f.setArguments(args);

        return f;
    }

    public ImageCropFragment() {
        // Required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_image_crop, container, false);
        // Assigns the annotated fields and click handlers; they stay null until this returns and
        // are cleared again in onDestroyView.
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered before the image is requested so a failed load can be reported.
        mCropView.setOnImageLoadListener(this);

        Bundle args = getArguments();
        if (args != null) {
            mImagePath = args.getParcelable("image");
            mCropView.setImageUri(mImagePath);
        } else {
            failedToLoadImage(mImagePath);
        }

        // Each session starts on the no-ratio option with editing and the flip button off,
        // matching the zero branch of setAspectRatio but without animation.
        mSelectedAspectButton = mRatioNone;
        mRatioNone.setSelected(true);

        enableEdits(false, false);
        enableAspectRotate(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the destroyed hierarchy.
        ButterKnife.reset(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement Callbacks interface.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDefaultCallbacks;
    }

    @OnClick(R.id.photo_rotate_button)
    public void onPhotoRotateClicked() {
        // Disable touch input while the image is rotated.
        mCropView.setEnabled(false);

        mCropView.rotateImage();

        // With no ratio chosen the frame follows the image, so the ratio BitmapUtils reports for
        // the rotated bitmap is taken and the scale reset to getMatchingScale; a fixed ratio is
        // simply reapplied to the rotated image.
        if (mSelectedAspectButton.getId() == R.id.ratio_none) {
            mAspectRatio = BitmapUtils.getAspectRatio(mCropView.getBitmap());
            mCropView.setAspectRatio(mAspectRatio);
            mCropView.setScale(mCropView.getMatchingScale());
        } else {
            mCropView.setAspectRatio(mAspectRatio);
        }

        mCropView.setEnabled(true);
    }

    @OnClick(R.id.flip_ratio)
    public void toggleAspectFlip() {
        // Each call inverts both the flag and the stored ratio, so two calls restore the start
        // state; for example 1.5 becomes about 0.667 and then 1.5 again.
        mAspectRotated = !mAspectRotated;

        ObjectAnimator.ofFloat(mAspectRotateButton, View.ROTATION, mAspectRotated ? 90f : 0f)
                .start();

        mAspectRatio = (1f / mAspectRatio);
        // Animates through the view's aspectRatio property, so it relies on the same
        // setAspectRatio(float) called directly elsewhere.
        ObjectAnimator.ofFloat(mCropView, "aspectRatio", mAspectRatio).start();
    }

    @OnClick({ R.id.ratio_1_1, R.id.ratio_5_4, R.id.ratio_3_2, R.id.ratio_16_9, R.id.ratio_none })
    public void onRatioSelected(View v) {
        // Re-tapping the current option returns early, so its ratio is not reapplied or
        // re-animated.
        if (v.equals(mSelectedAspectButton)) {
            return;
        }

        if (mSelectedAspectButton != null) {
            mSelectedAspectButton.setSelected(false);
        }
        mSelectedAspectButton = v;
        mSelectedAspectButton.setSelected(true);

        // Each ratio view carries its ratio as a string tag; setAspectRatio treats a parsed value
        // of 0 as no fixed ratio.
        String aspectString = (String) mSelectedAspectButton.getTag();

        float aspect = Float.parseFloat(aspectString);
        setAspectRatio(aspect);
    }

    private void setAspectRatio(float aspect) {
        List<Animator> anims = new ArrayList<>();
        // Undoes any flip first so mAspectRotated and the button's rotation are back at rest; the
        // ratio toggleAspectFlip computes is overwritten just below by the bitmap's own ratio.
        if (aspect == 0) {
            if (mAspectRotated) {
                toggleAspectFlip();
            }

            mAspectRatio = BitmapUtils.getAspectRatio(mCropView.getBitmap());
            anims.add(ObjectAnimator.ofFloat(mCropView, "scale", mCropView.getMatchingScale()));

            enableEdits(false);
            enableAspectRotate(false, true);
        } else {
            // A nonzero ratio keeps the current orientation: with the flip active a tag of 1.5
            // stores about 0.667.
            if (mAspectRotated) {
                mAspectRatio = 1f / aspect;
            } else {
                mAspectRatio = aspect;
            }

            // A square ratio reads the same flipped, so the flip button is disabled and scaled
            // away for it.
            if (aspect == 1) {
                enableAspectRotate(false, true);
            } else {
                enableAspectRotate(true, true);
            }

            enableEdits(true);
        }

        // The aspect animation always runs, alongside the scale animation when one was added
        // above.
        anims.add(ObjectAnimator.ofFloat(mCropView, "aspectRatio", mAspectRatio));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anims);
        set.start();
    }

    private void enableEdits(boolean enabled) {
        enableEdits(enabled, true);
    }

    private void enableEdits(boolean enabled, boolean animated) {
        mCropView.setEnabled(enabled);
    }

    /**
     * Besides enabling, scales the button to 0 or 1 so a disabled button is also invisible;
     * animated only chooses between animating and setting the scale at once.
     */
    private void enableAspectRotate(boolean enabled, boolean animated) {
        mAspectRotateButton.setEnabled(enabled);
        if (animated) {
            List<Animator> anims = new ArrayList<>();
            anims.add(ObjectAnimator.ofFloat(mAspectRotateButton, View.SCALE_X, enabled ? 1f : 0f));
            anims.add(ObjectAnimator.ofFloat(mAspectRotateButton, View.SCALE_Y, enabled ? 1f : 0f));

            AnimatorSet s = new AnimatorSet();
            s.playTogether(anims);
            s.start();
        } else {
            mAspectRotateButton.setScaleX(enabled ? 1f : 0f);
            mAspectRotateButton.setScaleY(enabled ? 1f : 0f);
        }
    }

    @OnClick(R.id.done)
    public void onCropImage() {
        // Casts because every ratio option is a TextView; the shown text becomes the event label.
        String selectedRatio = ((TextView)mSelectedAspectButton).getText().toString();
        Tracker t = FragmentApp.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Crop")
                .setAction("crop")
                .setLabel(selectedRatio)
                .build());

        // The activity serves as context for the progress dialog and the cache directory.
        new CropTask(getActivity()).execute();
    }

    /**
     * Runs the crop off the main thread, between a progress dialog in onPreExecute and the
     * callback in onPostExecute.
     */
    class CropTask extends AsyncTask<Void, Void, Uri> {
        private Context mContext;
        private ProgressDialog mProgressDialog;
        // Kept here, since leaving the screen meanwhile resets the fragment's views.
        private ImageCropView mCropView = ImageCropFragment.this.mCropView;

        CropTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SpannableString message = new SpannableString(getString(R.string.cropping_image_message));
            message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);

            // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
            // it.
            mProgressDialog = ProgressDialog.show(mContext, null, message,
                    true, false);
            mProgressDialog.show();
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Uri out = null;

            // No ratio means the image is passed on unchanged and no file is written.
            if (mSelectedAspectButton.getId() == R.id.ratio_none) {
                out = mImagePath;
            } else {
                RectF cropF = mCropView.getFinalClippingRect();

                Rect crop = new Rect();
                // Rounds each edge to the nearest pixel; edges 10.4, 20.6, 110.5, 220.4 become 10,
                // 21, 111, 220, giving a 101 by 199 bitmap.
                cropF.round(crop);

                int width = crop.width();
                int height = crop.height();

                Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Rect dstRect = new Rect(0, 0, width, height);

                Canvas canvas = new Canvas(cropped);
                // Copies the crop region of the view's bitmap into the new bitmap; source and
                // destination are the same size, so nothing is scaled.
                canvas.drawBitmap(mCropView.getBitmap(), crop, dstRect, null);

                FileOutputStream outputStream = null;
                try {
                    // A fixed file name, so each crop replaces the previous one.
                    File outputFile = new File(mContext.getCacheDir(), "current_edit.jpg");
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    outputStream = new FileOutputStream(outputFile);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                    cropped.recycle();

                    // Set only after the write succeeds; on IOException out stays null and the
                    // callback receives null.
                    out = Uri.fromFile(outputFile);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to write temp file.", e);
                } finally {
                    IoUtils.closeStream(outputStream);
                }
            }

            return out;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // Goes through mCallbacks, so a result arriving after detach reaches the no-op set.
            mCallbacks.onFinishedCropping(uri);
        }
    }

    /* ---------- ImageCropView.OnImageLoadListener callbacks ---------- */

    @Override
    public void failedToLoadImage(Uri path) {
        // Needs an attached activity for both the dialog and the OK action, which triggers the
        // activity's back handling.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.image_load_failed)
                .setMessage(R.string.image_load_failed_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                }).show();
    }
}
