/*
 * Runs an editing screen that draws a selected pack model over a photo in a GLSurfaceView, keeping
 * every adjustment in one mutable FragmentState. Tool-view callbacks, the cycling rotate,
 * translate and scale buttons, the pinch, twist and drag detectors and the Blendable proxy all
 * write that state and then call requestRender. requestRender hands the renderer a new
 * FragmentState and asks the on-demand surface to redraw. Done exports the rendered bitmap to a
 * private JPEG and opens a share sheet whose save option moves it to the public pictures folder
 * once storage permission is granted. Timed help tooltips, tracked in shared preferences, run
 * alongside.
 */
package com.tornelix.fragment.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.common.renderer.MultisamplingEglConfigChooser;
import com.tornelix.common.renderer.PhotoRenderer;
import com.tornelix.common.util.AppRater;
import com.tornelix.fragment.Blendable;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;
import com.tornelix.fragment.functions.WriteBitmapFile;
import com.tornelix.fragment.images.LegacyImageLoader;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.packs.PackManager;
import com.tornelix.fragment.renderer.FragmentRenderer;
import com.tornelix.fragment.renderer.model.FragmentState;
import com.tornelix.fragment.store.StoreActivity;
import com.tornelix.fragment.util.IoUtils;
import com.tornelix.fragment.view.ScrollingToolView;
import com.tornelix.fragment.view.ShareSheetView;
import com.tornelix.fragment.view.SimpleRotateGestureDetector;
import com.tornelix.fragment.widget.RotateButton;
import com.tornelix.fragment.widget.ScaleButton;
import com.tornelix.fragment.widget.TranslateButton;
import com.ryanharter.android.tooltips.ToolTip;
import com.ryanharter.android.tooltips.ToolTipLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Serves as the ScrollingToolView's callback target, so selection, shuffle, reset, scroll and
 * pack-store events from the tool strip arrive here.
 */
public class EditActivity extends BaseActivity implements ScrollingToolView.Callbacks {

    /**
     * Intent extra carrying the photo to edit, either as a Uri parcelable or as a string;
     * onSaveInstanceState also reuses it as the bundle key for the current photo.
     */
    public static final String EXTRA_IMAGE_URI = "image_uri";
    /**
     * Preference flag set the first time the share sheet's rate button wiggles, so the wiggle
     * happens only once while the preference is kept.
     */
    private static final String HAS_WIGGLED_KEY = "has_wiggled";
    private static final String KEY_EXPORT_IMAGE_URI = "export_image_uri";
    private static final String KEY_STATE = "state";
    /**
     * Request code that routes the pack store's result back through onActivityResult.
     */
    private static final int REQUEST_PACK_STORE = 1;
    /**
     * Request code matched in onRequestPermissionsResult to resume a pending save to disk.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 2;
    private static final String TAG = "EditFragment";

    /**
     * Angles the rotate buttons step through on each click, wrapping from 315 back to 0; an angle
     * not in this list restarts at 0.
     */
    private static final float[] ROTATION_VALUES = new float[] { 0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f };

    /**
     * Offsets the translate buttons step through in order, from (0, 0) through the four half-unit
     * offsets and back to (0, 0); an offset not in the list restarts at the first entry.
     */
    private static final PointF[] TRANSLATION_VALUES = new PointF[] {
        new PointF(0f, 0f),
        new PointF(0f, -.5f),
        new PointF(.5f, 0f),
        new PointF(0f, 0.5f),
        new PointF(-.5f, 0f)
    };

    /**
     * Scale steps for the scale buttons: 0.5, 1 and 2, wrapping back to 0.5; a pinched value such
     * as 1.3 matches none and restarts at 0.5.
     */
    private static final float[] SCALE_VALUES = new float[] { .5f, 1f, 2f };

    /**
     * Identity sentinel attached to the save-to-disk share entry; onExportPhoto recognises it with
     * ==, so only this exact object selects the save path.
     */
    private static final Object TAG_SAVE_TO_DISK = new Object();

    /**
     * Package names whose share targets are treated as preferred; in the share sheet's sort a
     * higher index here sorts earlier, and unlisted packages (index -1) go last.
     */
    private static final List<String> DEFAULT_PREFERRED_PACKAGES = Arrays.asList(
        "com.instagram.android",
        "com.tornelix.shift",
        "shift_upsell",
        TAG_SAVE_TO_DISK.getClass().getPackage().getName(),
        "com.tornelix.fragment"
    );

    /**
     * Supplied by the application component in onCreate and unusable before that inject call.
     */
    @Inject PackManager packManager;
    @Inject FragmentRenderer renderer;
    @InjectView(R.id.help_container) ToolTipLayout mHelpContainer;
    @InjectView(R.id.gl_surface) GLSurfaceView mSurfaceView;
    @InjectView(R.id.blend_tools) ScrollingToolView mBlendTools;
    @InjectView(R.id.toast) TextView mToast;
    @InjectView(R.id.toast_small) TextView mToastSmall;
    @InjectView(R.id.toast_large) TextView mToastLarge;
    @InjectView(R.id.edit_fragment) CheckBox mEditFragment;
    @InjectView(R.id.bottomsheet) BottomSheetLayout mBottomSheet;
    /**
     * Source photo Uri from the intent; passed to LegacyImageLoader and stored with the instance
     * state.
     */
    private Uri mCurrentPhotoPath;
    /**
     * File Uri of the most recent private export, set in onExportPhoto and read by doSaveToDisk;
     * kept across recreation so a save can still finish after the permission dialog.
     */
    private Uri mExportImageUri;
    /**
     * The single record of every edit; copied into the renderer by requestRender after each change
     * and parcelled into the saved instance state.
     */
    private FragmentState state;
    private int mIntensityHeight;
    /**
     * Becomes false when the renderer reports no blur support; shuffle then draws only from
     * Blendable.REDUCED_ITEMS.
     */
    private boolean allBlendsEnabled = true;
    /**
     * Surface bounds in pixels, refreshed on every layout; drag deltas are divided by its height
     * to become normalized offsets.
     */
    private final RectF editorRect = new RectF();
    /**
     * Last blend index reported by the tool view, used to ignore repeated selections and their
     * toasts.
     */
    private int mSelectedBlend = 0;
    /**
     * Fade-out animation of whichever toast view is showing, cancelled before the next toast
     * starts.
     */
    private ObjectAnimator mToastAnimator;
    /**
     * Cleared during shuffle so the programmatic selections it triggers don't flash toasts.
     */
    private boolean mShowToast = true;
    /**
     * Set by any pinch, twist or drag; lets the help chain skip the pinch-zoom tip.
     */
    private boolean mPerformedEdit;
    /**
     * Set when the edit-mode checkbox is clicked; lets the help chain skip the mode tip.
     */
    private boolean mEditModeChanged;
    /**
     * Set when the tool strip switches panes; lets the help chain skip the blends tip.
     */
    private boolean mToolsetSwitched;

    /**
     * View and component injection must come before anything touches mBlendTools or the renderer,
     * and state must exist before setupMovementButtonHandlers, which reads it to seed the buttons.
     */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit);
        ButterKnife.inject(this);
        ((FragmentApp) getApplication()).component().inject(this);

        // Without OpenGL ES 2.0 only an error dialog is shown and its OK button finishes the
        // activity; none of the setup below runs, so state and the renderer stay unconfigured.
        if (!detectOpenGLES20()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_opengl_version)
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override public void onClick(@NonNull DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            // A recreated activity takes back its saved edit state and export Uri; a fresh start
            // begins from a default FragmentState.
            if (savedInstanceState != null) {
                state = savedInstanceState.getParcelable(KEY_STATE);
                mExportImageUri = savedInstanceState.getParcelable(KEY_EXPORT_IMAGE_URI);
            } else {
                state = new FragmentState();
            }

            // Keeps editorRect matching the surface's bounds so gesture deltas can be normalized
            // against the current height.
            mSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                                     int oldTop, int oldRight, int oldBottom) {
                    editorRect.set(left, top, right, bottom);
                }
            });

            mIntensityHeight = getResources().getDimensionPixelSize(R.dimen.intensity_selector_height);

            // Requests an ES 2 context with a multisampling config and an RGBA_8888 surface;
            // GLSurfaceView needs these set before setRenderer starts its GL thread.
            mSurfaceView.setEGLContextClientVersion(2);
            mSurfaceView.setEGLConfigChooser(new MultisamplingEglConfigChooser());
            mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            renderer.setViewScale(1);
            renderer.setClearColor(getResources().getColor(R.color.primary));
            mSurfaceView.setRenderer(renderer);
            // Draws only on request, so every state change has to go through the activity's
            // requestRender to become visible.
            mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // When the renderer reports whether blur works, all tool-strip items are enabled or
            // disabled to match, and shuffle narrows its blend choice accordingly.
            renderer.setBlurListener(new FragmentRenderer.BlurListener() {
                @Override public void onSupportsBlur(boolean supportsBlur) {
                    allBlendsEnabled = supportsBlur;
                    mBlendTools.setAllItemsEnabled(supportsBlur);
                }
            });
            mBlendTools.setCallbacks(this);

            setupMovementButtonHandlers();

            final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
            final SimpleRotateGestureDetector rotateGestureDetector = new SimpleRotateGestureDetector(this, new RotateGestureListener());
            final MoveGestureDetector moveGestureDetector = new MoveGestureDetector(this, new MoveGestureListener());
            // Feeds every touch to all three detectors; |= evaluates each call instead of
            // short-circuiting, so pinch, twist and drag can all act on the same gesture.
            mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, @NonNull MotionEvent event) {
                    boolean ret = scaleGestureDetector.onTouchEvent(event);
                    ret |= rotateGestureDetector.onTouchEvent(event);
                    ret |= moveGestureDetector.onTouchEvent(event);
                    return ret;
                }
            });

            // Accepts the photo either as a parcelable Uri or as a string to parse; with neither,
            // the activity logs the caller and finishes.
            mCurrentPhotoPath = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
            if (mCurrentPhotoPath == null) {
                String uriString = getIntent().getStringExtra(EXTRA_IMAGE_URI);
                if (uriString == null) {
                    Timber.e("No image uri specified in intent from activity: %s",
                            getCallingActivity());
                    finish();
                    return;
                }
                mCurrentPhotoPath = Uri.parse(getIntent().getStringExtra(EXTRA_IMAGE_URI));
            }
            // The loader must be in place before the first shuffle, whose changes trigger the
            // first render.
            renderer.setImageLoader(new LegacyImageLoader(this, mCurrentPhotoPath));
            // Every session opens with a random model, color, blend and photo transform; a
            // recreated activity keeps the edit it restored.
            if (savedInstanceState == null) {
                onShuffleClicked();
            }

            // Starts the help chain at the step saved last time, with the first tip appearing
            // after 5 seconds.
            scheduleHelpTip(getToolTipIndex(), 5000);
        }
    }

    /**
     * Stores state, the photo Uri and the export Uri so a recreated activity resumes the same edit
     * and can still save the last export.
     */
    @Override public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_STATE, state);
        outState.putParcelable(EXTRA_IMAGE_URI, mCurrentPhotoPath);
        outState.putParcelable(KEY_EXPORT_IMAGE_URI, mExportImageUri);
    }

    /**
     * Reinstates the saved state and export Uri, resets the image loader with the current photo
     * Uri, then takes the saved photo Uri and redraws so the renderer receives the restored state.
     */
    @Override protected void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mExportImageUri = savedInstanceState.getParcelable(KEY_EXPORT_IMAGE_URI);
        state = savedInstanceState.getParcelable(KEY_STATE);
        renderer.setImageLoader(new LegacyImageLoader(this, mCurrentPhotoPath));
        mCurrentPhotoPath = savedInstanceState.getParcelable(EXTRA_IMAGE_URI);
        requestRender();
    }

    /**
     * Wires the six cycle buttons, rotate, translate and scale for both photo and fragment. Each
     * button is first set from state so it matches a restored edit, and each click steps to the
     * next preset, animating the button and the state together and redrawing on every frame.
     */
    private void setupMovementButtonHandlers() {
        final RotateButton pRotate = mBlendTools.getPhotoRotateButton();
        pRotate.setRotation(-state.blendRotation);
        pRotate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(@NonNull View v) {
                // Finds the button's angle in ROTATION_VALUES and takes the next one, comparing
                // the absolute angle for the photo button. Example: 90 becomes 135, and 315 wraps
                // to 0.
                float angle = pRotate.getRotation();
                float newAngle = ROTATION_VALUES[0];
                for (int i = 0; i < ROTATION_VALUES.length; i++) {
                    if (Float.compare(Math.abs(angle), ROTATION_VALUES[i]) == 0) {
                        newAngle = ROTATION_VALUES[(i + 1) % ROTATION_VALUES.length];
                        break;
                    }
                }
                final ValueAnimator animator = ValueAnimator.ofFloat(angle, newAngle);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        pRotate.setRotation(value);
                        // Photo rotation is stored as the negative of the button's displayed
                        // angle; the twist gesture keeps the same relation by setting the button
                        // to -state.blendRotation.
                        state.blendRotation = -value;
                        requestRender();
                    }
                });
                // Disables the button while the animation runs so a second click can't start a
                // competing animation from a mid-way angle.
                animator.addListener(new DisablingAnimatorListener(pRotate));
                animator.start();

                // The toast shows the target angle, not the animated one, truncated to an int.
                showToastLarge(getString(R.string.degrees, (int) newAngle));
            }
        });

        final RotateButton fRotate = mBlendTools.getFragmentRotateButton();
        // 0f - keeps an angle of 0 at +0 rather than -0, which the raw compare below would miss.
        fRotate.setRotation(0f - state.fragmentRotation);
        fRotate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(@NonNull View v) {
                float angle = fRotate.getRotation();
                float newAngle = ROTATION_VALUES[0];
                for (int i = 0; i < ROTATION_VALUES.length; i++) {
                    // The fragment button compares its raw angle, without taking the absolute
                    // value.
                    if (Float.compare(angle, ROTATION_VALUES[i]) == 0) {
                        newAngle = ROTATION_VALUES[(i + 1) % ROTATION_VALUES.length];
                        break;
                    }
                }
                final ValueAnimator animator = ValueAnimator.ofFloat(angle, newAngle);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        fRotate.setRotation(value);
                        // Same sign relation for the fragment: state holds the negated button
                        // angle.
                        state.fragmentRotation = -value;
                        requestRender();
                    }
                });
                animator.addListener(new DisablingAnimatorListener(fRotate));
                animator.start();

                showToastLarge(getString(R.string.degrees, (int) newAngle));
            }
        });

        final TranslateButton pTranslate = mBlendTools.getPhotoTranslateButton();
        pTranslate.setTranslation(state.blendTranslation);
        pTranslate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(@NonNull View v) {
                // Matches the button's offset exactly against TRANSLATION_VALUES; a dragged offset
                // such as (0.2, 0.1) matches nothing and animates back to (0, 0).
                PointF translation = pTranslate.getTranslation();
                PointF newTranslation = TRANSLATION_VALUES[0];
                for (int i = 0; i < TRANSLATION_VALUES.length; i++) {
                    PointF t = TRANSLATION_VALUES[i];
                    if (Float.compare(translation.x, t.x) == 0
                            && Float.compare(translation.y, t.y) == 0) {
                        newTranslation = TRANSLATION_VALUES[
                                (i + 1) % TRANSLATION_VALUES.length];
                        break;
                    }
                }

                // Final copies let the update listener interpolate between the start and target
                // offsets.
                final PointF ftrans = translation;
                final PointF fnewtrans = newTranslation;
                // Animates a 0 to 1 fraction and interpolates x and y separately. Example: from
                // (0, -0.5) to (0.5, 0) at fraction 0.5 gives (0.25, -0.25).
                final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // One PointF per click, mutated in place each frame; state.blendTranslation is
                    // pointed at this same object.
                    PointF current = new PointF(ftrans.x, ftrans.y);

                    @Override public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        current.x = ftrans.x + (fnewtrans.x - ftrans.x) * fraction;
                        current.y = ftrans.y + (fnewtrans.y - ftrans.y) * fraction;
                        mBlendTools.getPhotoTranslateButton().setTranslation(current);
                        state.blendTranslation = current;
                        requestRender();
                    }
                });
                animator.addListener(new DisablingAnimatorListener(pTranslate));
                animator.start();
            }
        });

        final TranslateButton fTranslate = mBlendTools.getFragmentTranslateButton();
        fTranslate.setTranslation(state.fragmentTranslation);
        fTranslate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(@NonNull View v) {
                PointF translation = fTranslate.getTranslation();
                PointF newTranslation = TRANSLATION_VALUES[0];
                for (int i = 0; i < TRANSLATION_VALUES.length; i++) {
                    PointF t = TRANSLATION_VALUES[i];
                    if (Float.compare(translation.x, t.x) == 0
                            && Float.compare(translation.y, t.y) == 0) {
                        newTranslation = TRANSLATION_VALUES[
                                (i + 1) % TRANSLATION_VALUES.length];
                        break;
                    }
                }

                final PointF ftrans = translation;
                final PointF fnewtrans = newTranslation;
                final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Same per-click PointF, here shared with state.fragmentTranslation.
                    PointF current = new PointF(ftrans.x, ftrans.y);

                    @Override public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        current.x = ftrans.x + (fnewtrans.x - ftrans.x) * fraction;
                        current.y = ftrans.y + (fnewtrans.y - ftrans.y) * fraction;
                        mBlendTools.getFragmentTranslateButton().setTranslation(current);
                        state.fragmentTranslation = current;
                        requestRender();
                    }
                });
                animator.addListener(new DisablingAnimatorListener(fTranslate));
                animator.start();
            }
        });

        final ScaleButton pScale = mBlendTools.getPhotoScaleButton();
        pScale.setScale(state.blendScale);
        pScale.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(@NonNull View v) {
                // Example: a scale of 1 steps to 2, and 2 wraps to 0.5.
                float scale = pScale.getScale();
                float newScale = SCALE_VALUES[0];
                for (int i = 0; i < SCALE_VALUES.length; i++) {
                    if (Float.compare(scale, SCALE_VALUES[i]) == 0) {
                        newScale = SCALE_VALUES[(i + 1) % SCALE_VALUES.length];
                        break;
                    }
                }
                final ValueAnimator animator = ValueAnimator.ofFloat(scale, newScale);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        pScale.setScale(value);
                        state.blendScale = value;
                        requestRender();
                    }
                });
                animator.addListener(new DisablingAnimatorListener(pScale));
                animator.start();

                // Shows the target as a whole percentage, so 0.5 displays as 50.
                showToastLarge(getString(R.string.scale, (int) (100 * newScale)));
            }
        });

        final ScaleButton fScale = mBlendTools.getFragmentScaleButton();
        fScale.setScale(state.fragmentScale);
        fScale.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(@NonNull View v) {
                float scale = fScale.getScale();
                float newScale = SCALE_VALUES[0];
                for (int i = 0; i < SCALE_VALUES.length; i++) {
                    if (Float.compare(scale, SCALE_VALUES[i]) == 0) {
                        newScale = SCALE_VALUES[(i + 1) % SCALE_VALUES.length];
                        break;
                    }
                }
                final ValueAnimator animator = ValueAnimator.ofFloat(scale, newScale);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        fScale.setScale(value);
                        state.fragmentScale = value;
                        requestRender();
                    }
                });
                animator.addListener(new DisablingAnimatorListener(fScale));
                animator.start();

                showToastLarge(getString(R.string.scale, (int) (100 * newScale)));
            }
        });
    }

    /**
     * GLSurfaceView has to be told about the activity's pause and resume so it can stop and
     * restart its rendering thread.
     */
    @Override public void onResume() {
        super.onResume();
        mSurfaceView.onResume();
    }

    @Override public void onPause() {
        super.onPause();
        mSurfaceView.onPause();
    }

    /**
     * Checks the device's supported GL ES version; reqGlEsVersion keeps the major version in the
     * upper 16 bits, so 0x20000 is 2.0 and ES 3 devices also pass.
     */
    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // Builds whose fingerprint starts with generic are accepted whatever version they report.
        return info.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic");
    }

    /**
     * A successful store visit returns the chosen pack in the selected_pack extra and the tool
     * strip switches to it; a cancelled visit changes nothing, and other request codes go to the
     * superclass.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PACK_STORE) {
            if (resultCode == Activity.RESULT_OK) {
                mBlendTools.setSelectedPack(data.getStringExtra("selected_pack"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gives the renderer a new FragmentState built from the live one and marks the surface dirty;
     * in RENDERMODE_WHEN_DIRTY nothing redraws without this call.
     */
    private void requestRender() {
        renderer.setState(new FragmentState(state));
        mSurfaceView.requestRender();
    }

    /**
     * The tool view reads and writes blend intensities through this proxy, which routes them into
     * state.
     */
    @Override public Blendable getBlendable() {
        return mBlendableProxy;
    }

    /**
     * Ignores reselection of the current blend; otherwise it records the index and, only while the
     * blend list is showing, toasts the blend's name. Indices 0 to 8 have names, and any other
     * index updates the field without a toast.
     */
    @Override public void onBlendSelected(int blend) {
        if (mSelectedBlend == blend) return;
        mSelectedBlend = blend;
        if (mBlendTools.isShowingBlends()) {
            switch (blend) {
                case Blendable.BLEND_BRIGHTNESS: showToast(R.string.brightness); break;
                case Blendable.BLEND_CONTRAST: showToast(R.string.contrast);  break;
                case Blendable.BLEND_ADDITIVE: showToast(R.string.additive);  break;
                case Blendable.BLEND_BLUR: showToast(R.string.blur);      break;
                case Blendable.BLEND_DIFFERENCE: showToast(R.string.invert);    break;
                case Blendable.BLEND_SATURATION: showToast(R.string.saturation);break;
                case Blendable.BLEND_REDBLUE: showToast(R.string.threedee_glasses);          break;
                case Blendable.BLEND_OUTLINE: showToast(R.string.outline);   break;
                case Blendable.BLEND_GLOW: showToast(R.string.glow);      break;
            }
        }
    }

    /**
     * Only a changed color triggers a render.
     */
    @Override public void onColorSelected(int color) {
        if (state.blendColor != color) {
            state.blendColor = color;
            requestRender();
        }
    }

    /**
     * fastTouch stays true while the strip scrolls; the end handler clears it and renders once
     * more so the last frame is drawn with the flag off.
     */
    @Override public void onScrollingStarted() {
        state.fastTouch = true;
    }

    @Override public void onScrollingEnded() {
        state.fastTouch = false;
        requestRender();
    }

    /**
     * Resolves the model by name through packManager before rendering. The toast, shown only while
     * models rather than blends are listed, numbers models from 1.
     */
    @Override public void onFragmentSelected(int index, Model model) {
        state.model = packManager.getModel(model.name());
        requestRender();
        if (!mBlendTools.isShowingBlends()) {
            String format = packManager.getCurrentPack().modelNameFormat();
            // A missing or empty name format falls back to the pack nickname plus a number: with
            // nickname Pack, index 2 shows Pack - 3.
            if (format == null || format.isEmpty()) {
                format = packManager.getCurrentPack().nickname() + " - %d";
            }
            String name = String.format(format, index + 1);
            showSmallToast(name);
        }
    }

    /**
     * Recorded so the help chain skips the blends tip once the user has switched panes.
     */
    @Override public void onToolsetSwitched() {
        mToolsetSwitched = true;
        sendButtonClickEvent("toggle_pane");
    }

    /**
     * Randomizes model, color, one blend intensity and one photo transform.
     */
    @Override public void onShuffleClicked() {
        sendButtonClickEvent("shuffle");

        // Toasts are suppressed while this method applies its changes and switched back on at the
        // end.
        mShowToast = false;

        Random rand = new Random();
        // Random.nextInt needs a positive bound, so the current pack must contain at least one
        // model.
        final int fragment = rand.nextInt(packManager.getCurrentPack().models().size());
        mBlendTools.post(new Runnable() {
            @Override
            public void run() {
                mBlendTools.selectFragmentAtIndex(fragment);
            }
        });

        // Picks a random position within the color adapter and scrolls the color list there on a
        // later UI pass.
        final int color = rand.nextInt(mBlendTools.getColorSelector().getAdapter().getItemCount());
        mBlendTools.post(new Runnable() {
            @Override
            public void run() {
                mBlendTools.getColorSelector().smoothScrollToPosition(color);
            }
        });

        // Blend intensities are reset through the tool view before one random blend gets a new
        // value.
        mBlendTools.doResetBlends();

        // Without blur support the pick comes from REDUCED_ITEMS only.
        int[] availableBlends = allBlendsEnabled ? Blendable.ALL_ITEMS : Blendable.REDUCED_ITEMS;
        final int blend = availableBlends[rand.nextInt(availableBlends.length)];
        double intensity = rand.nextDouble();
        float intensityValue;
        // Maps a uniform draw to three intensities: below 0.25 gives 0.255, below 0.5 or from 0.75
        // up gives 0.51, and 0.5 up to 0.75 gives -0.255. Example: a draw of 0.6 yields -0.255.
        if (intensity < 0.25) {
            intensityValue = 0.255f;
        } else if (intensity < 0.5) {
            intensityValue = 0.51f;
        } else if (intensity < 0.75) {
            intensityValue = -0.255f;
        } else {
            intensityValue = 0.51f;
        }
        mBlendTools.setIntensity(blend, intensityValue);

        // Picks 0, 1 or 2 and clicks the matching photo button, which steps it to its next preset
        // with the usual animation and toast suppression.
        final int transform = (int) (Math.random() * 3);
        switch (transform) {
            case 0: mBlendTools.getPhotoTranslateButton().callOnClick(); break;
            case 1: mBlendTools.getPhotoRotateButton().callOnClick(); break;
            case 2: mBlendTools.getPhotoScaleButton().callOnClick(); break;
        }

        mShowToast = true;
    }

    /**
     * Reset only records the analytics event here.
     */
    @Override public void onResetClicked() {
        sendButtonClickEvent("reset");
    }

    /**
     * Opens the store for a result so a pack picked there becomes current on return.
     */
    @Override public void onPackStoreClicked() {
        Intent intent = new Intent(this, StoreActivity.class);
        startActivityForResult(intent, REQUEST_PACK_STORE);
    }

    /**
     * Checked means fragment mode, in which gestures move, twist and scale the fragment; the tool
     * strip's movement buttons receive true when photo mode is active.
     */
    @OnClick(R.id.edit_fragment) public void onEditFragmentClicked() {
        sendButtonClickEvent("mode");
        mEditModeChanged = true;
        final int textResId = mEditFragment.isChecked() ? R.string.edit_fragment : R.string.edit_photo;
        mBlendTools.selectMovementButtons(!mEditFragment.isChecked());
        showToast(textResId);
    }

    /**
     * Routes through onBackPressed so cancel gets the same discard confirmation.
     */
    @OnClick(R.id.cancel) public void onCancelClicked() {
        sendButtonClickEvent("cancel");
        onBackPressed();
    }

    /**
     * Asks before leaving; only the discard button calls the superclass, which finishes the
     * activity, while cancel just closes the dialog.
     */
    @Override public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_discard_title)
                .setMessage(R.string.confirm_discard_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm_discard_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                EditActivity.super.onBackPressed();
                            }
                        }
                )
                .show();
    }

    /**
     * Logs the chosen model's name, so state.model must be set by now, then shows a progress
     * dialog while the renderer exports the current image.
     */
    @OnClick(R.id.done) public void onDoneClicked() {
        Tracker t = FragmentApp.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
            .setCategory("export")
            .setAction("Selected Fragment")
            .setLabel(state.model.name()).build());

        SpannableString message = new SpannableString(getString(R.string.exporting_image));
        message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
        final ProgressDialog dialog = new ProgressDialog(EditActivity.this);
        dialog.setMessage(message);
        dialog.show();
        // The export callback writes the bitmap into a new temp JPEG under the app's private
        // exports folder; the dialog is cancelled on success and on either failure.
        renderer.export(mSurfaceView, new PhotoRenderer.OnImageExportListener() {
            @Override public void onImageExported(Bitmap bitmap) {
                File f;
                try {
                    // mkdirs' result is ignored because the folder may already exist;
                    // createTempFile raises IOException if it still can't be used.
                    File dir = new File(getFilesDir(), "exports");
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdirs();
                    f = File.createTempFile("fragment", ".jpg", dir);
                } catch (IOException e) {
                    Timber.e(e, "Failed to create temp file: %s", e.getMessage());
                    showExportErrorDialog(e);
                    dialog.cancel();
                    return;
                }
                // Writing happens on the io scheduler and the result comes back on the main
                // thread, where the share sheet and dialogs can be shown.
                Observable.just(bitmap)
                        .map(WriteBitmapFile.writeTo(f))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override public void call(File file) {
                                onExportPhoto(file);
                                dialog.cancel();
                            }
                        }, new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                Timber.e(throwable, "Failed to write bitmap to file: %s",
                                        throwable.getMessage());
                                showExportErrorDialog(throwable);
                                dialog.cancel();
                            }
                        });
            }
        });
    }

    /**
     * Shows a fixed error message; the throwable's details appear only in the callers' logs.
     */
    private void showExportErrorDialog(Throwable e) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.error_exporting)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(@NonNull DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Remembers the export as a file Uri for a later save to disk, and shares it through
     * FileProvider as a content Uri with a read grant, since other apps can't read the private
     * folder directly.
     */
    private void onExportPhoto(File image) {
        mExportImageUri = Uri.fromFile(image);
        Uri imageUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", image);

        // Send intent used as the template for every share target.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.default_share_comment));
        intent.putExtra("source", "com.tornelix.fragment");

        final ShareSheetView chooser = new ShareSheetView(this, intent,
                getString(R.string.share), new ShareSheetView.OnIntentPickedListener() {
            @Override public void onIntentPicked(ShareSheetView.ActivityInfo activityInfo) {
                mBottomSheet.dismissSheet();
                // The save entry is recognised by its sentinel tag; every other pick launches the
                // concrete target built from the send intent.
                if (activityInfo.tag != null && activityInfo.tag == TAG_SAVE_TO_DISK) {
                    onSaveToDisk();
                } else {
                    startActivity(activityInfo.getConcreteIntent(intent));
                }
            }
        });
        // Adds two built-in entries to the sheet: one that opens DashboardActivity and the
        // save-to-disk entry.
        chooser.setMixins(Arrays.asList(
                new ShareSheetView.ActivityInfo(
                        getResources().getDrawable(R.mipmap.ic_launcher),
                        getString(R.string.refragment),
                        this, DashboardActivity.class),
                new ShareSheetView.ActivityInfo(
                        getResources().getDrawable(R.drawable.ic_save_to_disk),
                        getString(R.string.save_to_disk),
                        TAG_SAVE_TO_DISK)));
        // Drops resolved targets belonging to this app's own package.
        chooser.setFilter(new ShareSheetView.Filter() {
            @Override public boolean include(ShareSheetView.ActivityInfo info) {
                return !info.componentName.getPackageName().equals(getPackageName());
            }
        });
        chooser.setPreferredAppFilter(new ShareSheetView.Filter() {
            @Override public boolean include(ShareSheetView.ActivityInfo info) {
                return DEFAULT_PREFERRED_PACKAGES.contains(
                        info.componentName.getPackageName());
            }
        });
        // Sorts by position in DEFAULT_PREFERRED_PACKAGES, higher index first, and by label when
        // positions tie. Example: entries at index 4 and 0 come out 4 then 0, and two unlisted
        // apps (both -1) sort alphabetically after all listed ones.
        chooser.setSortMethod(new Comparator<ShareSheetView.ActivityInfo>() {
            @Override public int compare(ShareSheetView.ActivityInfo lhs,
                                         ShareSheetView.ActivityInfo rhs) {
                int lval = DEFAULT_PREFERRED_PACKAGES.indexOf(
                        lhs.componentName.getPackageName());
                int rval = DEFAULT_PREFERRED_PACKAGES.indexOf(
                        rhs.componentName.getPackageName());
                return lval == rval ? lhs.label.compareTo(rhs.label)
                        : (lval > rval ? -1 : 1);
            }
        });

        mBottomSheet.showWithSheetView(chooser);

        chooser.setRateButtonListener(new ShareSheetView.OnRateButtonClickListener() {
            @Override public void onRateButtonClicked() {
                AppRater.dontShowAgain(EditActivity.this, "rating");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + EditActivity.this.getPackageName()));
                startActivity(i);
            }
        });

        // The rate button appears only when AppRater allows a prompt; clicking it stops further
        // prompts and opens the store listing for this package.
        if (AppRater.shouldPrompt(this, "rating", 3, 0)) {
            chooser.setRateButtonVisible(true);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The one-time wiggle runs a second after the sheet opens and records the flag when it
            // runs.
            if (!prefs.getBoolean(HAS_WIGGLED_KEY, false)) {
                chooser.postDelayed(new Runnable() {
                    @Override public void run() {
                        prefs.edit().putBoolean(HAS_WIGGLED_KEY, true).apply();
                        chooser.wiggleWiggleWiggleWiggleWiggleYeah();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Saves at once if storage permission is held; otherwise it explains first when the system
     * says a rationale is due, or requests directly. A granted request resumes the save in
     * onRequestPermissionsResult.
     */
    private void onSaveToDisk() {
        int check = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check == PackageManager.PERMISSION_GRANTED) {
            doSaveToDisk();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showStoragePermissionRationale();
        } else {
            requestStoragePermission();
        }
    }

    private void showStoragePermissionRationale() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_rationale_storage_title)
                .setMessage(R.string.permission_rationale_storage_message)
                .setPositiveButton(R.string.permission_rationale_storage_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestStoragePermission();
                            }
                        })
                .show();
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String [] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                REQUEST_STORAGE_PERMISSION);
    }

    @Override public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result of the storage request is checked; a denial leaves the export
        // where it is.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doSaveToDisk();
        }
    }

    /**
     * Moves the last export into a Fragment folder under the public pictures directory with a
     * timestamped name, then asks the media scanner to index it; mExportImageUri must already be
     * set by onExportPhoto.
     */
    private void doSaveToDisk() {
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale, giving names
        // shaped like Fragment_yyyyMMdd_HHmmss.jpg.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String filename = String.format("Fragment_%s.jpg", timestamp);
        File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(parent, "Fragment");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        File export = new File(dir, filename);
        try {
            File original = new File(mExportImageUri.getPath());
            // renameTo moves the file in one step when both paths share a filesystem; when it
            // fails, the bytes are copied through the content resolver and the private copy
            // deleted, with a failed delete only logged.
            if (!original.renameTo(export)) {
                // Rename failed, attempt to copy streams.
                in = getContentResolver().openInputStream(mExportImageUri);
                out = new FileOutputStream(new File(dir, filename));
                IoUtils.copy(in, out);
                if (!original.delete()) {
                    Log.e(TAG, "Failed to remove " + original);
                }
            }
        } catch (IOException e) {
            // Any IOException shows an error dialog and returns before the scan broadcast and
            // success toast.
            Log.e(TAG, "Failed to move file to public dir.", e);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.save_to_disk_failed_message)
                    .show();
            return;
        } finally {
            // Both streams are closed here whichever path ran; they stay null when the rename
            // succeeded.
            IoUtils.close(in);
            IoUtils.close(out);
        }
        // Request media scanner to add it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast lets gallery apps see the new file.
        Uri contentUri = Uri.fromFile(export);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);

        Toast.makeText(this, R.string.saved_to_disk, Toast.LENGTH_SHORT).show();
    }

    /**
     * Twist gestures rotate the fragment or the photo, depending on the edit-mode checkbox, with
     * fastTouch raised for the gesture's duration.
     */
    class RotateGestureListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override public boolean onRotateBegin(RotateGestureDetector detector) {
            state.fastTouch = true;
            return super.onRotateBegin(detector);
        }

        @Override public void onRotateEnd(RotateGestureDetector detector) {
            state.fastTouch = false;
            requestRender();
        }

        @Override public boolean onRotate(RotateGestureDetector rotateGestureDetector) {
            mPerformedEdit = true;
            float delta = rotateGestureDetector.getRotationDegreesDelta();
            // Wraps the delta into the range -180 to 180 so a reading that jumps across the 0/360
            // boundary becomes a small turn. Example: 350 becomes -10.
            while (delta > 180) {
                delta -= 360;
            }
            while (delta < -180) {
                delta += 360;
            }

            if (mEditFragment.isChecked()) {
                state.fragmentRotation += delta;
                // The button shows the negated state angle, matching the click handlers.
                mBlendTools.getFragmentRotateButton().setRotation(-state.fragmentRotation);
            } else {
                state.blendRotation += delta;
                mBlendTools.getPhotoRotateButton().setRotation(-state.blendRotation);
            }

            requestRender();
            return true;
        }
    }

    /**
     * Drags translate the fragment or the photo, converting pixel deltas into offsets normalized
     * by the editor's height.
     */
    class MoveGestureListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override public boolean onMoveBegin(MoveGestureDetector detector) {
            state.fastTouch = true;
            return super.onMoveBegin(detector);
        }

        @Override public void onMoveEnd(MoveGestureDetector detector) {
            state.fastTouch = false;
            requestRender();
        }

        @Override public boolean onMove(MoveGestureDetector moveGestureDetector) {
            mPerformedEdit = true;
            PointF delta = moveGestureDetector.getFocusDelta();
            if (mEditFragment.isChecked()) {
                // Scale up translation on the fragment to scale with the view we show in
                // the UI
                state.fragmentTranslation = new PointF(
                    state.fragmentTranslation.x + delta.x / editorRect.height() * 2f,
                    state.fragmentTranslation.y + delta.y / editorRect.height() * 2f);

                // The button shows the offset divided by the fragment scale, so at scale 2 an
                // offset of 0.4 displays as 0.2.
                PointF buttonTrans = new PointF();
                buttonTrans.x = state.fragmentTranslation.x / state.fragmentScale;
                buttonTrans.y = state.fragmentTranslation.y / state.fragmentScale;
                mBlendTools.getFragmentTranslateButton().setTranslation(buttonTrans);
            } else {
                // Also apply rotation
                PointF translation = new PointF();
                translation.set(state.blendTranslation);

                // Rotates the screen delta into the photo's rotated frame, then divides by height
                // and by blendScale. Example: at 90 degrees a delta of (10, 0) becomes about (0,
                // 10).
                double cos = Math.cos(Math.toRadians(state.blendRotation));
                double sin = Math.sin(Math.toRadians(state.blendRotation));
                PointF rotatedDelta = new PointF(
                    (float) (delta.x * cos - delta.y * sin),
                    (float) (delta.x * sin + delta.y * cos)
                );

                translation.offset(
                    rotatedDelta.x / editorRect.height() / state.blendScale,
                    rotatedDelta.y / editorRect.height() / state.blendScale);
                state.blendTranslation = translation;
                mBlendTools.getPhotoTranslateButton().setTranslation(translation);
            }
            requestRender();
            return true;
        }
    }

    /**
     * Pinches scale the fragment without bounds, or the photo clamped between 0.4 and 10.
     */
    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            state.fastTouch = true;
            return super.onScaleBegin(detector);
        }

        @Override public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            state.fastTouch = false;
        }

        @Override public boolean onScale(@NonNull ScaleGestureDetector detector) {
            mPerformedEdit = true;
            if (mEditFragment.isChecked()) {
                state.fragmentScale *= detector.getScaleFactor();
                mBlendTools.getFragmentScaleButton().setScale(state.fragmentScale);
            } else {
                float scale = state.blendScale * detector.getScaleFactor();
                // Example: blendScale 8 pinched by 1.5 gives 12, clamped to 10.
                scale = Math.min(10f, scale);
                scale = Math.max(.4f, scale);
                state.blendScale = scale;
                mBlendTools.getPhotoScaleButton().setScale(scale);
            }
            requestRender();
            return true;
        }
    }

    /**
     * Blendable adapter for the tool strip: each setter stores one intensity in state and redraws,
     * and each getter reads it back.
     */
    private Blendable mBlendableProxy = new Blendable() {
        @Override public void setBrightness(float brightness) {
            state.brightnessIntensity = brightness;
            requestRender();
        }

        @Override public void setContrast(float contrast) {
            state.contrastIntensity = contrast;
            requestRender();
        }

        @Override public void setAdditive(float additive) {
            state.additiveIntensity = additive;
            requestRender();
        }

        @Override public void setBlur(float blur) {
            state.blurIntensity = blur;
            requestRender();
        }

        @Override public void setDifference(float difference) {
            state.differenceIntensity = difference;
            requestRender();
        }

        @Override public void setSaturation(float saturation) {
            state.saturationIntensity = saturation;
            requestRender();
        }

        @Override public void setRedBlue(float redBlue) {
            state.redBlueIntensity = redBlue;
            requestRender();
        }

        @Override public void setOutline(float outline) {
            state.outlineIntensity = outline;
            requestRender();
        }

        @Override public void setGlow(float glow) {
            state.glowIntensity = glow;
            requestRender();
        }

        @Override public float getBrightness() {
            return state.brightnessIntensity;
        }

        @Override public float getContrast() {
            return state.contrastIntensity;
        }

        @Override public float getAdditive() {
            return state.additiveIntensity;
        }

        @Override public float getBlur() {
            return state.blurIntensity;
        }

        @Override public float getDifference() {
            return state.differenceIntensity;
        }

        @Override public float getSaturation() {
            return state.saturationIntensity;
        }

        @Override public float getRedBlue() {
            return state.redBlueIntensity;
        }

        @Override public float getOutline() {
            return state.outlineIntensity;
        }

        @Override public float getGlow() {
            return state.glowIntensity;
        }
    };

    private void showToast(int nameResId) {
        showToast(getString(nameResId));
    }

    private void showToast(String text) {
        showToast(text, mToast);
    }

    private void showSmallToast(String text) {
        showToast(text, mToastSmall);
    }

    private void showToastLarge(String text) {
        showToast(text, mToastLarge);
    }

    /**
     * Shows text on the given view and fades it out; does nothing while mShowToast is false, as
     * during shuffle.
     */
    private void showToast(String text, TextView v) {
        if (!mShowToast) return;

        // Cancelling the previous fade stops it from continuing on an older toast while the new
        // one shows.
        if (mToastAnimator != null) {
            mToastAnimator.cancel();
        }
        // Hides the standard and large toasts before the chosen view is made fully opaque.
        mToast.setAlpha(0);
        mToastLarge.setAlpha(0);
        v.setText(text);
        v.setAlpha(1f);
        // Fades from 1 to 0 after a 1000 ms delay, using ObjectAnimator's default duration.
        mToastAnimator = ObjectAnimator.ofFloat(v, View.ALPHA, 0);
        mToastAnimator.setStartDelay(1000);
        mToastAnimator.start();
    }

    /**
     * Keeps a view disabled while an animation runs and enables it again when the animation ends.
     */
    private class DisablingAnimatorListener implements Animator.AnimatorListener {
        private View mView;

        DisablingAnimatorListener(View v) {
            mView = v;
        }

        @Override public void onAnimationStart(Animator animation) {
            mView.setEnabled(false);
        }

        @Override public void onAnimationEnd(@NonNull Animator animation) {
            mView.setEnabled(true);
        }

        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Shows help tip index after delay; each tip stays 7 seconds before the next is scheduled 10
     * seconds later. A tip whose feature was already used is skipped: its index is saved as done
     * and the next step scheduled at once. Indices above 3 end the chain. Example from a fresh
     * install: shuffle tip at 5 s, closed at 12 s, pinch tip at 22 s.
     */
    private void scheduleHelpTip(final int index, long delay) {
        Runnable tip = null;
        switch (index) {
            case 0:
                tip = new Runnable() {
                    @Override public void run() {
                        // The index is saved only when the tip actually shows, so a tip cut off by
                        // leaving the screen comes back next session.
                        saveToolTipIndex(1);
                        int randomButtonId = R.id.random_button;
                        // The shuffle button has a different id while the blend list is showing.
                        if (mBlendTools.isShowingBlends()) {
                            randomButtonId = R.id.random_button_2;
                        }
                        // Blinks the shuffle button: 100 ms runs repeated 8 times in reverse give
                        // 9 runs over 900 ms, ending at full alpha.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mBlendTools.findViewById(randomButtonId), View.ALPHA, 0f, 1f);
                        animator.setRepeatCount(8);
                        animator.setRepeatMode(ValueAnimator.REVERSE);
                        animator.setDuration(100);
                        animator.start();
                        ToolTip tip = new ToolTip.Builder(EditActivity.this)
                                .color(getResources().getColor(R.color.accent))
                                .contentView(buildHelpView(getString(R.string.help_shuffle)))
                                .gravity(Gravity.TOP)
                                .pointerSize(15)
                                .anchor(mBlendTools.findViewById(randomButtonId))
                                .dismissOnTouch(true)
                                .build();
                        mHelpContainer.addTooltip(tip);
                    }
                };
                break;
            case 1:
                // Anyone who has already pinched, twisted or dragged skips the pinch tip.
                if (mPerformedEdit) {
                    saveToolTipIndex(2);
                } else {
                    tip = new Runnable() {
                        @Override public void run() {
                            saveToolTipIndex(2);
                            // Adds a pinch illustration to the help container and fades it in to
                            // serve as the tip's anchor.
                            View v = getLayoutInflater().inflate(R.layout.pinch_zoom, mHelpContainer, false);
                            mHelpContainer.addView(v);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
                            animator.start();
                            ToolTip tip = new ToolTip.Builder(EditActivity.this)
                                    .color(getResources().getColor(R.color.accent))
                                    .contentView(buildHelpView(getString(R.string.help_pinch_zoon)))
                                    .gravity(Gravity.TOP)
                                    .pointerSize(15)
                                    .anchor(v)
                                    .dismissOnTouch(true)
                                    .build();
                            mHelpContainer.addTooltip(tip);
                        }
                    };
                }
                break;
            case 2:
                if (mEditModeChanged) {
                    saveToolTipIndex(3);
                } else {
                    tip = new Runnable() {
                        @Override public void run() {
                            saveToolTipIndex(3);
                            ToolTip tip = new ToolTip.Builder(EditActivity.this)
                                    .color(getResources().getColor(R.color.accent))
                                    .contentView(buildHelpView(getString(R.string.help_toggle_edit)))
                                    .gravity(Gravity.BOTTOM)
                                    .pointerSize(15)
                                    .anchor(mEditFragment)
                                    .dismissOnTouch(true)
                                    .build();
                            mHelpContainer.addTooltip(tip);
                        }
                    };
                }
                break;
            case 3:
                if (mToolsetSwitched) {
                    saveToolTipIndex(4);
                } else {
                    tip = new Runnable() {
                        @Override public void run() {
                            saveToolTipIndex(4);
                            ToolTip tip = new ToolTip.Builder(EditActivity.this)
                                    .color(getResources().getColor(R.color.accent))
                                    .contentView(buildHelpView(getString(R.string.help_blends)))
                                    .gravity(Gravity.TOP)
                                    .pointerSize(15)
                                    .anchor(mBlendTools.findViewById(R.id.switch_button))
                                    .dismissOnTouch(true)
                                    .build();
                            mHelpContainer.addTooltip(tip);
                        }
                    };
                }
                break;
            default:
                return;
        }
        // Both posted steps check attachment first, so the chain stops once the help container
        // leaves the window.
        if (tip != null) {
            final Runnable tipToShow = tip;
            mHelpContainer.postDelayed(new Runnable() {
                @Override public void run() {
                    if (!mHelpContainer.isAttachedToWindow()) return;
                    tipToShow.run();
                    mHelpContainer.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (!mHelpContainer.isAttachedToWindow()) return;
                            mHelpContainer.dismiss();
                            scheduleHelpTip(index + 1, 10000);
                        }
                    }, 7000);
                }
            }, delay);
        } else {
            // Skipped tips move straight on to the next index.
            scheduleHelpTip(index + 1, 10000);
        }
    }

    /**
     * Persists the next tip index under the tooltip preference key.
     */
    private void saveToolTipIndex(int i) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        p.edit().putInt("tooltip", i).apply();
    }

    private int getToolTipIndex() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        return p.getInt("tooltip", 0);
    }

    /**
     * Inflates the help bubble with mHelpContainer as parent for layout params, without attaching
     * it.
     */
    private View buildHelpView(String text) {
        View v = getLayoutInflater().inflate(R.layout.view_help, mHelpContainer, false);
        TextView helpText = (TextView) v.findViewById(R.id.text);
        helpText.setText(text);
        return v;
    }

    /**
     * Sends an Edit/button_click analytics event labelled with the control's name.
     */
    private void sendButtonClickEvent(String label) {
        Tracker t = FragmentApp.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
            .setCategory("Edit")
            .setAction("button_click")
            .setLabel(label).build());
    }
}
