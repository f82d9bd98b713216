/*
 * Lets the user crop an image whose URI arrives in the intent, pick a fixed aspect ratio or none,
 * flip the ratio, and return the cropped file as the activity result. onCreate binds the views and
 * waits for the crop view's first layout before loading a preview into it. Ratio clicks update the
 * selection, the flip button and the crop view's ratio through animators. The rotated flag is
 * shared with toggleAspectFlip, so a newly picked ratio keeps the current flip. onCropImage
 * reloads the full-size image, crops and writes it off the main thread, then finishes with
 * RESULT_OK and the file's URI.
 */
package com.tornelix.fragment.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lyft.android.scissors.CropView;
import com.lyft.android.scissors.GlideBitmapLoader;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;
import com.tornelix.fragment.functions.CropImageFunc;
import com.tornelix.fragment.functions.WriteBitmapFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ImageCropActivity extends BaseActivity {

  public static final String EXTRA_IMAGE_URI = "image_uri";

  @InjectView(R.id.crop_view) CropView mCropView;
  @InjectView(R.id.flip_ratio) ImageButton mAspectRotateButton;
  @InjectView(R.id.done) ImageButton mDoneButton;
  @InjectView(R.id.ratio_1_1) TextView mRatio11;
  @InjectView(R.id.ratio_5_4) TextView mRatio54;
  @InjectView(R.id.ratio_none) TextView mRatioNone;
  @InjectView(R.id.ratio_3_2) TextView mRatio32;
  @InjectView(R.id.ratio_16_9) TextView mRatio169;
  @InjectView(R.id.loading) View loading;

  private View selectedAspectButton;
  private Uri imageUri;
  /**
   * True when the ratio is inverted (height over width); choosing ratio_none clears it.
   */
  private boolean rotated = false;

  /**
   * Holds the save pipeline's subscription so onDestroy can unsubscribe it once the activity is
   * gone.
   */
  CompositeSubscription subscriptions = new CompositeSubscription();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_image_crop);
    ButterKnife.inject(this);

    imageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);

    // Starts disabled to match the initial ratio_none selection; onRatioSelected enables it for
    // any other ratio.
    mCropView.setEnabled(false);

    selectedAspectButton = mRatioNone;
    mRatioNone.setSelected(true);
    // Hides the flip button instantly, without animating, for the initial state.
    enableAspectRotate(false, false);

    // The load waits for layout so the crop view has a size when the image arrives.
    mCropView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
          int oldTop, int oldRight, int oldBottom) {

        // The listener removes itself first, so the image loads only once even if the view is laid
        // out again.
        mCropView.removeOnLayoutChangeListener(this);

        mCropView.extensions()
            .using(GlideBitmapLoader.createUsing(mCropView))
            .load(imageUri);
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    subscriptions.unsubscribe();
  }

  @OnClick({ R.id.ratio_none, R.id.ratio_1_1, R.id.ratio_5_4, R.id.ratio_3_2, R.id.ratio_16_9})
  public void onRatioSelected(View v) {
    // Tapping the button that is already selected does nothing.
    if (!v.equals(selectedAspectButton)) {
      if (selectedAspectButton != null) selectedAspectButton.setSelected(false);
      selectedAspectButton = v;
      selectedAspectButton.setSelected(true);

      int id = v.getId();
      if (id == R.id.ratio_none) {
        rotated = false;
        ObjectAnimator.ofFloat(mAspectRotateButton, View.ROTATION, 0).start();
      }
      // Flipping is offered only for non-square fixed ratios, since inverting 1:1 gives the same
      // ratio.
      enableAspectRotate(id != R.id.ratio_none && id != R.id.ratio_1_1, true);
      mCropView.setEnabled(id != R.id.ratio_none);

      float aspectRatio = getAspectRatioForButton(v);
      // Example: 16:9 gives 1.777, and while rotated it becomes 1 / 1.777 = 0.5625.
      if (rotated) aspectRatio = 1 / aspectRatio;
      // Only ratio_none asks setAspectRatio to also animate the scale.
      setAspectRatio(aspectRatio, id == R.id.ratio_none);
    }
  }

  @OnClick(R.id.flip_ratio)
  public void toggleAspectFlip() {
    rotated = !rotated;
    // Inverts the crop view's current effective ratio, e.g. 1.5 becomes 0.667; the button turns to
    // 90 degrees while rotated and back to 0 otherwise.
    float aspectRatio = mCropView.getEffectiveAspectRatio();
    setAspectRatio(1 / aspectRatio, false);
    ObjectAnimator rotate = ObjectAnimator.ofFloat(mAspectRotateButton, View.ROTATION, rotated ? 90 : 0);
    rotate.start();
  }

  /**
   * Animates the crop view from its current effective ratio to the target. With fit true, the
   * scale is animated to 0 at the same time.
   */
  private void setAspectRatio(float aspect, boolean fit) {
    float currentAspectRatio = mCropView.getEffectiveAspectRatio();
    if (Float.compare(0, aspect) == 0) {
      // A ratio of 0 means the image's own aspect ratio
      final Bitmap bitmap = mCropView.getImageBitmap();
      if (bitmap != null) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        // Example: a 4000x3000 bitmap gives 1.333. If no bitmap is loaded yet, aspect stays 0 and
        // is passed on unchanged.
        aspect = bWidth / (float) bHeight;
      }
    }
    List<Animator> animations = new ArrayList<>();
    animations.add(ObjectAnimator.ofFloat(mCropView, "aspectRatio", currentAspectRatio, aspect));
    if (fit) {
      animations.add(ObjectAnimator.ofFloat(mCropView, "scale", 0));
    }
    AnimatorSet set = new AnimatorSet();
    set.playTogether(animations);
    set.start();
  }

  /**
   * Maps each ratio button's id to width over height. ratio_none, or any other id, returns 0,
   * which setAspectRatio turns into the image's own ratio.
   */
  private float getAspectRatioForButton(View view) {
    float aspect = 0;
    switch (view.getId()) {
      case R.id.ratio_1_1:
        aspect = 1;
        break;
      case R.id.ratio_5_4:
        aspect = 5 / 4f;
        break;
      case R.id.ratio_3_2:
        aspect = 3 / 2f;
        break;
      case R.id.ratio_16_9:
        aspect = 16 / 9f;
        break;
    }
    return aspect;
  }

  /**
   * Toggles the flip button's enabled state and shows or hides it by scaling it to 1 or 0,
   * animated or at once.
   */
  private void enableAspectRotate(boolean enabled, boolean animated) {
    mAspectRotateButton.setEnabled(enabled);
    if (animated) {
      List<Animator> animators = new ArrayList<>();
      animators.add(ObjectAnimator.ofFloat(mAspectRotateButton, View.SCALE_X, enabled ? 1 : 0));
      animators.add(ObjectAnimator.ofFloat(mAspectRotateButton, View.SCALE_Y, enabled ? 1 : 0));
      AnimatorSet set = new AnimatorSet();
      set.playTogether(animators);
      set.start();
    } else {
      mAspectRotateButton.setScaleX(enabled ? 1 : 0);
      mAspectRotateButton.setScaleY(enabled ? 1 : 0);
    }
  }

  @OnClick(R.id.done)
  public void onCropImage() {
    // The selected button's text becomes the analytics event label, so selectedAspectButton must
    // be a TextView here.
    String ratio = ((TextView) selectedAspectButton).getText().toString();
    Tracker tracker = FragmentApp.getInstance().getTracker();
    tracker.send(new HitBuilders.EventBuilder()
        .setCategory("Crop")
        .setAction("crop")
        .setLabel(ratio)
        .build());

    File croppedFile;
    try {
      croppedFile = File.createTempFile("edit_", ".jpg", getCacheDir());
    } catch (IOException e) {
      Timber.e(e, "Failed to create temp file: %s", e.getMessage());
      // Fallback when no temp file can be made: a fixed name in the cache directory, with any old
      // file deleted first; a failed delete is only logged.
      croppedFile = new File(getCacheDir(), "current_edit.jpg");
      if (croppedFile.exists() && !croppedFile.delete()) {
        Timber.e("Failed to delete existing cropped file.");
      }
    }

    // The crop is taken from a freshly loaded full-size bitmap, not the preview, using the crop
    // view's current state. Load, crop and write run on the io scheduler, and the result comes
    // back on the main thread.
    Observable<File> onSave = loadFullSizeImage()
        .map(CropImageFunc.crop(mCropView))
        .map(WriteBitmapFile.writeTo(croppedFile))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    loading.setVisibility(View.VISIBLE);

    // A failure in the load, crop or write is logged and hides the spinner, leaving the activity
    // open.
    subscriptions.add(
        onSave.subscribe(new Action1<File>() {
          @Override public void call(File file) {
            Intent data = new Intent();
            data.setData(Uri.fromFile(file));
            setResult(RESULT_OK, data);
            loading.setVisibility(View.GONE);
            finish();
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            Timber.e(throwable, "Failed to crop image: %s", throwable.getMessage());
            loading.setVisibility(View.GONE);
          }
        })
    );
  }

  public Observable<Bitmap> loadFullSizeImage() {
    // Observable.from on Glide's future waits on it at subscription, which is why the caller
    // subscribes on the io scheduler. Skipping the memory cache and caching the source keeps the
    // reload at full size.
    return Observable.from(
        Glide.with(this)
            .load(imageUri)
            .asBitmap()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            // Load at the original image size
            .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
    );
  }
}
