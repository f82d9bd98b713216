/*
 * Runs the photo editing screen, where an OpenGL surface renders a photo blended with a chosen
 * fragment model. Tool-strip callbacks and the Blendable proxy pass selections, colors and
 * intensities to FragmentRenderer, and each change is followed by requestRender. Touch gestures
 * edit either the fragment or the photo, depending on the edit_fragment checkbox. Separate buttons
 * step each one's rotation, translation and scale through fixed tables, and every path updates
 * both the renderer and the matching button so they agree. Done hands the renderer an export
 * listener whose bitmap is written to a JPEG in the background and reported to the host's
 * Callbacks, while a chain of help tooltips, with its progress kept in shared preferences, runs
 * while the fragment is resumed.
 */
package com.tornelix.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.almeros.android.multitouch.gesturedetectors.MoveGestureDetector;
import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.fragment.model.Model;
import com.tornelix.fragment.store.StoreActivity;
import com.tornelix.common.renderer.MultisamplingEglConfigChooser;
import com.tornelix.fragment.view.ScrollingToolView;
import com.tornelix.fragment.view.SimpleRotateGestureDetector;
import com.tornelix.fragment.widget.RotateButton;
import com.tornelix.fragment.widget.ScaleButton;
import com.tornelix.fragment.widget.TranslateButton;
import com.ryanharter.android.tooltips.ToolTip;
import com.ryanharter.android.tooltips.ToolTipLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditFragment extends TrackedFragment implements ScrollingToolView.Callbacks {
    private static final String TAG = "EditFragment";
    /**
     * Milliseconds to wait before the next help tip, counted from when the previous tip is
     * dismissed or skipped.
     */
    private static final long TOOLTIP_DELAY = 10000;
    /**
     * Request code for the pack store; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_PACK_STORE = 1;

    /**
     * A null uri leaves the "image" key out, so onActivityCreated reads null and onResume loads no
     * image.
     */
    public static EditFragment newInstance(Uri imageUri) {
        EditFragment f = new EditFragment();
        Bundle args = new Bundle();
        if (imageUri != null) {
            args.putParcelable("image", imageUri);
        }
        f.setArguments(args);
        return f;
    }

    @InjectView(R.id.help_container)
    ToolTipLayout mHelpContainer;

    @InjectView(R.id.gl_surface)
    FragmentGLSurfaceView mSurfaceView;

    @InjectView(R.id.blend_tools)
    ScrollingToolView mBlendTools;

    @InjectView(R.id.toast)
    TextView mToast;

    @InjectView(R.id.toast_large)
    TextView mToastLarge;

    @InjectView(R.id.edit_fragment)
    CheckBox mEditFragment;

    private ObjectAnimator mToastAnimator;
    private int mIntensityHeight;

    /**
     * These three flags are set once the user has pinched, rotated or dragged, changed edit mode,
     * or switched toolset. The help chain skips the tip for any step the user has already done.
     */
    private boolean mPerformedEdit;
    private boolean mEditModeChanged;
    private boolean mToolsetSwitched;

    /**
     * Name of the model currently loaded. onFragmentSelected compares against it, and it is sent
     * as the export event label.
     */
    private String mSelectedFragment;
    private int mSelectedBlend = 0;

    /**
     * Cleared for the duration of a shuffle, so the button handlers it triggers do not flash
     * toasts.
     */
    private boolean mShowToast = true;

    /**
     * Read from the arguments once, and then handed to the renderer on every onResume.
     */
    private Uri mCurrentPhotoPath;

    /**
     * Steps of 45 degrees. A click moves to the next entry and wraps from 315 back to 0. An angle
     * found nowhere in the table, such as one left by a rotate gesture, restarts the cycle at 0.
     */
    private static final float[] ROTATION_VALUES = new float[] {
        0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f
    };

    /**
     * The center first, then four offsets of half a unit: up, right, down, left. These are cycled
     * the same way as the rotation steps, with exact float matching.
     */
    private static final PointF[] TRANSLATION_VALUES = new PointF[] {
        new PointF(0, 0),
        new PointF(0, -.5f),
        new PointF( .5f, 0),
        new PointF(0,  .5f),
        new PointF(-.5f, 0)
    };

    /**
     * Cycles 0.5 → 1 → 2 → 0.5. A pinch-set scale such as 1.3 matches no entry and jumps to 0.5.
     */
    private static final float[] SCALE_VALUES = new float[] {
            .5f, 1f, 2f
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit, container, false);
        // Binds the @InjectView fields and @OnClick methods to views inside v. Every later use of
        // those fields depends on this having run.
        ButterKnife.inject(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the view fields once the view is gone. The export's onPostExecute checks
        // mSurfaceView for null for this reason.
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The renderer needs OpenGL ES 2.0, so devices reporting less finish the host activity.
        if (!detectOpenGLES20()) {
            getActivity().finish();
        }
        mIntensityHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.intensity_selector_height);

        // The renderer must exist before setupMovementButtonHandlers, which seeds each button from
        // its current values. GLSurfaceView also requires the config chooser to be set before
        // setRenderer.
        mRenderer = new FragmentRenderer(getActivity());
        mSurfaceView.setEGLConfigChooser(new MultisamplingEglConfigChooser());
        mSurfaceView.setRenderer(mRenderer);
        // When the renderer reports a feature change, every tool item is enabled or disabled
        // together.
        mRenderer.setFeatureListener(enabled -> mBlendTools.setAllItemsEnabled(enabled));
        mBlendTools.setCallbacks(this);

        setupMovementButtonHandlers();

        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureListener());
        final SimpleRotateGestureDetector rotateGestureDetector = new SimpleRotateGestureDetector(getActivity(), new RotateGestureListener());
        final MoveGestureDetector moveGestureDetector = new MoveGestureDetector(getActivity(), new MoveGestureListener());
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The non-short-circuit |= means every detector sees every event, even after an
                // earlier one has consumed it. This lets a single two-finger gesture scale, rotate
                // and move at once.
                boolean ret = scaleGestureDetector.onTouchEvent(event);
                ret |= rotateGestureDetector.onTouchEvent(event);
                ret |= moveGestureDetector.onTouchEvent(event);
                return ret;
            }});

        // Shuffles once, at the tool strip's first draw, which is after layout. The listener
        // removes itself first so the shuffle never repeats on later draws.
        mBlendTools.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mBlendTools.getViewTreeObserver().removeOnPreDrawListener(this);
                onShuffleClicked();
                return true;
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            mCurrentPhotoPath = args.getParcelable("image");
        }

        // Resumes the help chain at the stored step, 5 seconds after the view is set up.
        scheduleHelpTip(getToolTipIndex(), 5000);
    }

    /**
     * Gives each of the six buttons a starting value from the renderer and a click handler. The
     * handler finds the current value in its table, animates to the next entry and updates
     * renderer and button on each frame. DisablingAnimatorListener keeps the button disabled while
     * its animation runs, so clicks cannot stack.
     */
    private void setupMovementButtonHandlers() {
        final RotateButton pRotate = mBlendTools.getPhotoRotateButton();
        pRotate.setRotation(mRenderer.getBlendRotation());
        pRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The angle is matched by magnitude. For example, -90 matches 90 and advances to
                // 135.
                float angle = pRotate.getRotation();
                float newAngle = ROTATION_VALUES[0];
                for (int i = 0; i < ROTATION_VALUES.length; i++) {
                    if (Float.compare(Math.abs(angle), ROTATION_VALUES[i]) == 0) {
                        newAngle = ROTATION_VALUES[(i+1) % ROTATION_VALUES.length];
                        break;
                    }
                }

                // Animates straight from the current angle to the target. Going from 315 to 0
                // therefore sweeps back through every angle in between.
                ValueAnimator a = ValueAnimator.ofFloat(angle, newAngle);
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (Float) valueAnimator.getAnimatedValue();
                        pRotate.setRotation(value);
                        // The renderer gets the negated button angle. The rotate gesture applies
                        // the same sign flip the other way.
                        mRenderer.setBlendRotation(-value, true);
                        mSurfaceView.requestRender();
                    }
                });
                a.addListener(new DisablingAnimatorListener(pRotate));
                a.start();

                // The toast shows the target angle truncated to an int, for example "135".
                showToastLarge(getString(R.string.degrees, (int)newAngle));
            }
        });

        final RotateButton fRotate = mBlendTools.getFragmentRotateButton();
        fRotate.setRotation(mRenderer.getFragmentRotation());
        fRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float angle = fRotate.getRotation();
                float newAngle = ROTATION_VALUES[0];
                for (int i = 0; i < ROTATION_VALUES.length; i++) {
                    // Unlike the photo button, the signed angle is matched here, so a negative
                    // angle left by a gesture restarts the cycle at 0.
                    if (Float.compare(angle, ROTATION_VALUES[i]) == 0) {
                        newAngle = ROTATION_VALUES[(i+1) % ROTATION_VALUES.length];
                        break;
                    }
                }

                ValueAnimator a = ValueAnimator.ofFloat(angle, newAngle);
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (Float)valueAnimator.getAnimatedValue();
                        fRotate.setRotation(value);
                        mRenderer.setFragmentRotation(-value, true);
                        mSurfaceView.requestRender();
                    }
                });
                a.addListener(new DisablingAnimatorListener(fRotate));
                a.start();

                showToastLarge(getString(R.string.degrees, (int)newAngle));
            }
        });

        final TranslateButton pTranslate = mBlendTools.getPhotoTranslateButton();
        pTranslate.setTranslation(mRenderer.getBlendTranslation());
        pTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A dragged position that matches no entry exactly restarts the cycle at the
                // center.
                PointF translation = pTranslate.getTranslation();
                PointF newTranslation = TRANSLATION_VALUES[0];
                for (int i = 0; i < TRANSLATION_VALUES.length; i++) {
                    PointF t = TRANSLATION_VALUES[i];
                    if (Float.compare(translation.x, t.x) == 0
                        && Float.compare(translation.y, t.y) == 0) {
                        newTranslation = TRANSLATION_VALUES[(i+1) % TRANSLATION_VALUES.length];
                        break;
                    }
                }

                final PointF start = translation;
                final PointF target = newTranslation;
                // Animates a fraction from 0 to 1 and interpolates both axes. For example, from
                // (0, -0.5) toward (0.5, 0), a fraction of 0.5 gives (0.25, -0.25).
                ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // A single PointF is updated and passed on every frame of this animation.
                    PointF f = new PointF(start.x, start.y);

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float v = valueAnimator.getAnimatedFraction();
                        f.x = start.x + (target.x - start.x) * v;
                        f.y = start.y + (target.y - start.y) * v;
                        mBlendTools.getPhotoTranslateButton().setTranslation(f);
                        mRenderer.setBlendTranslation(f, true);
                        mSurfaceView.requestRender();
                    }
                });
                a.addListener(new DisablingAnimatorListener(pTranslate));
                a.start();
            }
        });

        final TranslateButton fTranslate = mBlendTools.getFragmentTranslateButton();
        fTranslate.setTranslation(mRenderer.getFragmentTranslation());
        fTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PointF translation = fTranslate.getTranslation();
                PointF newTranslation = TRANSLATION_VALUES[0];
                for (int i = 0; i < TRANSLATION_VALUES.length; i++) {
                    PointF t = TRANSLATION_VALUES[i];
                    if (Float.compare(translation.x, t.x) == 0
                            && Float.compare(translation.y, t.y) == 0) {
                        newTranslation = TRANSLATION_VALUES[(i+1) % TRANSLATION_VALUES.length];
                        break;
                    }
                }

                final PointF start = translation;
                final PointF target = newTranslation;
                ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    PointF rendererTranslation = new PointF();
                    PointF f = new PointF(start.x, start.y);

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float v = valueAnimator.getAnimatedFraction();
                        f.x = start.x + (target.x - start.x) * v;
                        f.y = start.y + (target.y - start.y) * v;
                        mBlendTools.getFragmentTranslateButton().setTranslation(f);
                        // Converts the button's unit offset to the renderer's units as x × width ×
                        // 2 × fragment scale. For example, 0.5 on a 1000-wide surface at scale 1
                        // gives 1000. MoveGestureListener applies the inverse.
                        rendererTranslation.x = f.x * mRenderer.getSize().width() * 2 * mRenderer.getFragmentScale();
                        rendererTranslation.y = f.y * mRenderer.getSize().height() * 2 * mRenderer.getFragmentScale();
                        mRenderer.setFragmentTranslation(rendererTranslation, true);
                        mSurfaceView.requestRender();
                    }
                });
                a.addListener(new DisablingAnimatorListener(fTranslate));
                a.start();
            }
        });

        final ScaleButton pScale = mBlendTools.getPhotoScaleButton();
        pScale.setScale(mRenderer.getBlendScale());
        pScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float scale = pScale.getScale();
                float newScale = SCALE_VALUES[0];
                for (int i = 0; i < SCALE_VALUES.length; i++) {
                    if (Float.compare(scale, SCALE_VALUES[i]) == 0) {
                        newScale = SCALE_VALUES[(i+1) % SCALE_VALUES.length];
                        break;
                    }
                }

                // Scale is interpolated linearly, so going from 2 to 0.5 shrinks smoothly through
                // the values in between.
                ValueAnimator a = ValueAnimator.ofFloat(scale, newScale);
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (Float)valueAnimator.getAnimatedValue();
                        pScale.setScale(value);
                        mRenderer.setBlendScale(value, true);
                        mSurfaceView.requestRender();
                    }
                });
                a.addListener(new DisablingAnimatorListener(pScale));
                a.start();

                // Shown as a percentage: 0.5 becomes 50 and 2 becomes 200.
                showToastLarge(getString(R.string.scale, (int)(newScale*100)));
            }
        });

        final ScaleButton fScale = mBlendTools.getFragmentScaleButton();
        fScale.setScale(mRenderer.getFragmentScale());
        fScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float scale = fScale.getScale();
                float newScale = SCALE_VALUES[0];
                for (int i = 0; i < SCALE_VALUES.length; i++) {
                    if (Float.compare(scale, SCALE_VALUES[i]) == 0) {
                        newScale = SCALE_VALUES[(i+1) % SCALE_VALUES.length];
                        break;
                    }
                }

                ValueAnimator a = ValueAnimator.ofFloat(scale, newScale);
                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (Float)valueAnimator.getAnimatedValue();
                        fScale.setScale(value);
                        mRenderer.setFragmentScale(value, true);
                        mSurfaceView.requestRender();
                    }
                });
                a.addListener(new DisablingAnimatorListener(fScale));
                a.start();

                showToastLarge(getString(R.string.scale, (int)(newScale*100)));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // GLSurfaceView needs its host's onResume and onPause forwarded so its render thread
        // starts and stops with the fragment.
        mSurfaceView.onResume();
        if (mCurrentPhotoPath != null) {
            // The image is handed to the renderer again on every resume, not just the first.
            mRenderer.setImage(mCurrentPhotoPath);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSurfaceView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private static Callbacks sDefaultCallbacks = new Callbacks() {
        public void onExportPhoto(Uri uri) {}
    };

    public interface Callbacks {
        void onExportPhoto(Uri uri);
    }

    private FragmentRenderer mRenderer;

    private Callbacks mCallbacks = sDefaultCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement Callbacks, or attaching fails with IllegalArgumentException.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement Callbacks");
        }
        mCallbacks = (Callbacks)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDefaultCallbacks;
    }

    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is 2.0.
        return (info.reqGlEsVersion >= 0x20000);
    }

    /**
     * The tool strip reads and writes blend intensities through this proxy. Each setter forwards
     * the value to the renderer and requests a render.
     */
    private Blendable mBlendableProxy = new Blendable() {
        @Override
        public void setBrightness(float brightness) {
            mRenderer.setBrightnessIntensity(brightness);
            mSurfaceView.requestRender();
        }

        @Override
        public void setContrast(float contrast) {
            mRenderer.setContrastIntensity(contrast);
            mSurfaceView.requestRender();
        }

        @Override
        public void setAdditive(float additive) {
            mRenderer.setAdditiveIntensity(additive);
            mSurfaceView.requestRender();
        }

        @Override
        public void setBlur(float blurRadius) {
            mRenderer.setBlurIntensity(blurRadius);
            mSurfaceView.requestRender();
        }

        @Override
        public void setDifference(float difference) {
            mRenderer.setDifferenceIntensity(difference);
            mSurfaceView.requestRender();
        }

        @Override
        public void setSaturation(float saturation) {
            mRenderer.setSaturationIntensity(saturation);
            mSurfaceView.requestRender();
        }

        @Override
        public float getBrightness() {
            return mRenderer.getBrightnessIntensity();
        }

        @Override
        public float getContrast() {
            return mRenderer.getContrastIntensity();
        }

        @Override
        public float getAdditive() {
            return mRenderer.getAdditiveIntensity();
        }

        @Override
        public float getBlur() {
            return mRenderer.getBlurIntensity();
        }

        @Override
        public float getDifference() {
            return mRenderer.getDifferenceIntensity();
        }

        @Override
        public float getSaturation() {
            return mRenderer.getSaturationIntensity();
        }

        // The earlier renderer has no red-blue, outline or glow blend: these stay at 0.
        @Override public void setRedBlue(float ratio) {}
        @Override public void setOutline(float ratio) {}
        @Override public void setGlow(float ratio) {}
        @Override public float getRedBlue() { return 0; }
        @Override public float getOutline() { return 0; }
        @Override public float getGlow() { return 0; }
    };

    @Override
    public Blendable getBlendable() {
        return mBlendableProxy;
    }

    @Override
    public void onBlendSelected(int blend) {
        // Reselecting the current blend returns early, so no toast is shown.
        if (mSelectedBlend == blend) {
            return;
        }

        mSelectedBlend = blend;
        // Toasts appear only while the blends pane is showing. A blend value not listed below is
        // selected silently.
        if (mBlendTools.isShowingBlends()) {
            switch (blend) {
                case Blendable.BLEND_BRIGHTNESS:
                    showToast(R.string.brightness);
                    break;
                case Blendable.BLEND_CONTRAST:
                    showToast(R.string.contrast);
                    break;
                case Blendable.BLEND_ADDITIVE:
                    showToast(R.string.additive);
                    break;
                case Blendable.BLEND_BLUR:
                    showToast(R.string.blur);
                    break;
                case Blendable.BLEND_DIFFERENCE:
                    showToast(R.string.invert);
                    break;
                case Blendable.BLEND_SATURATION:
                    showToast(R.string.saturation);
                    break;
            }
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Skips the render when the color is unchanged.
        if (mRenderer.getBlendColor() != color) {
            mRenderer.setBlendColor(color);
            mSurfaceView.requestRender();
        }
    }

    @Override
    public void onFragmentSelected(int index, Model model) {
        // The pack's model file is read only when a different fragment is chosen.
        if (!model.name().equals(mSelectedFragment)) {
            mSelectedFragment = model.name();
            // The model is looked up by name through the pack manager.
            mRenderer.setModel(FragmentApp.getInstance().component().packManager().getModel(model.name()));
            mSurfaceView.requestRender();
        }
    }

    @Override
    public void onScrollingStarted() {
    }

    @Override
    public void onScrollingEnded() {
    }

    @Override
    public void onPackStoreClicked() {
        startActivityForResult(new Intent(getActivity(), StoreActivity.class), REQUEST_PACK_STORE);
    }

    /**
     * A pack chosen in the store becomes the tool strip's pack.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PACK_STORE && resultCode == Activity.RESULT_OK) {
            // Any other result, such as leaving the store with back, keeps the current pack.
            mBlendTools.setSelectedPack(data.getStringExtra("selected_pack"));
        }
    }

    @Override
    public void onToolsetSwitched() {
        // Records the switch so the help chain skips its toolset tip.
        mToolsetSwitched = true;
        sendButtonClickEvent("toggle_pane");
    }

    /**
     * Produces a random edit: a fragment, a color, one blend at a set intensity and one photo
     * button step. Toasts are suppressed throughout so these steps show nothing.
     */
    @Override
    public void onShuffleClicked() {
        sendButtonClickEvent("shuffle");
        mShowToast = false;

        // pick a random fragment
        int fragment = (int) (Math.random() * FragmentApp.getInstance().component().packManager().getCurrentPack().models().size());
        // The index falls in [0, size) because Math.random() is below 1. Selection is posted to
        // the tool strip's message queue instead of run inline.
        mBlendTools.post(() -> mBlendTools.selectFragmentAtIndex(fragment));

        // pick a random fragment color
        int color = (int)(Math.random() * mBlendTools.getColorSelector().getAdapter().getItemCount());
        mBlendTools.post(() -> mBlendTools.getColorSelector().smoothScrollToPosition(color));

        // set random blends
        mBlendTools.doResetBlends();
        // Picks a blend index from 0 to 4.
        int blend = (int)(Math.random() * 5);
        double intensity = Math.random();
        float intensityValue;
        // Each quarter of the random range maps to an intensity: below 0.25 gives 0.255, up to 0.5
        // gives 0.51, up to 0.75 gives -0.255, and the rest gives 0.51. This makes 0.51 come up
        // half the time.
        if (intensity < .25) {
            intensityValue = .255f;
        } else if (intensity < .5) {
            intensityValue = .51f;
        } else if (intensity < .75) {
            intensityValue = -.255f;
        } else {
            intensityValue = .51f;
        }

        mBlendTools.setIntensity(blend, intensityValue);

        // random photo op
        switch ((int)(Math.random()*3)) {
            // callOnClick runs the button's handler synchronously. Its large toast therefore
            // happens while mShowToast is still false.
            case 0:
                mBlendTools.getPhotoTranslateButton().callOnClick();
                break;
            case 1:
                mBlendTools.getPhotoRotateButton().callOnClick();
                break;
            case 2:
                mBlendTools.getPhotoScaleButton().callOnClick();
                break;
        }

        // Restores toasts once every shuffle step has run.
        mShowToast = true;
    }

    @Override
    public void onResetClicked() {
        sendButtonClickEvent("reset");
    }

    @OnClick(R.id.edit_fragment)
    public void onEditFragmentClicked() {
        sendButtonClickEvent("mode");
        int textResId = R.string.edit_photo;
        mEditModeChanged = true;
        // Checked means fragment mode. The gesture listeners read the same state to pick their
        // target.
        if (mEditFragment.isChecked()) {
            textResId = R.string.edit_fragment;
        }
        // In photo mode the photo movement buttons are selected, and in fragment mode the fragment
        // ones.
        mBlendTools.selectMovementButtons(!mEditFragment.isChecked());
        showToast(textResId);
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        sendButtonClickEvent("cancel");
        // Cancel behaves like pressing back in the host activity.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.done)
    public void onDoneClicked() {
        // The export is tracked with the selected fragment name as its label.
        Tracker t = FragmentApp.getInstance().getTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("export")
                .setAction("Selected Fragment")
                .setLabel(mSelectedFragment).build());

        SpannableString message = new SpannableString(getString(R.string.exporting_image));
        // Enlarges the whole message by 1.2 times.
        message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);

        // The export task writes through this context, since the fragment may be detached by then.
        final Context context = getActivity().getApplicationContext();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.show();

        // The listener is installed before the render is requested at the end of this method. The
        // full-screen frame from that render is what reaches onImageExported.
        mRenderer.setFullScreen(true);
        mRenderer.setExportListener(new FragmentRenderer.ExportListener() {
            @Override
            public void onImageExported(final Bitmap bitmap) {
                new AsyncTask<Bitmap, Void, Uri>() {

                    @Override
                    protected Uri doInBackground(Bitmap... bitmaps) {
                        // Runs off the UI thread, possibly after the fragment has detached.
                        Bitmap b = bitmaps[0];
                        File f;
                        try {
                            // createTempFile gives a unique name beginning "fragment" and ending
                            // ".jpg" in the app's external pictures directory.
                            f = File.createTempFile("fragment", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                            FileOutputStream out = new FileOutputStream(f);
                            // Written as a JPEG at quality 95. The bitmap is recycled afterwards
                            // and cannot be drawn again.
                            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
                            out.close();
                            b.recycle();
                        } catch (IOException e) {
                            Log.e(TAG, "Failed to write bitmap to file.", e);
                            dialog.cancel();
                            // A failed write returns null, so onPostExecute closes the dialog
                            // without calling back.
                            return null;
                        }
                        return Uri.fromFile(f);
                    }

                    @Override
                    protected void onPostExecute(Uri uri) {
                        // Triggers another render after the export finishes, if the screen
                        // is still shown.
                        if (mSurfaceView != null) {
                            mSurfaceView.requestRender();
                        }
                        // The dialog closes in both outcomes. The host hears only about a file
                        // that was actually written.
                        dialog.cancel();
                        if (uri != null) {
                            mCallbacks.onExportPhoto(uri);
                        }
                    }
                }.execute(bitmap);
            }
        });
        mSurfaceView.requestRender();
    }

    private void showToast(int nameResId) {
        showToast(getString(nameResId), mToast);
    }

    private void showToastLarge(String text) {
        showToast(text, mToastLarge);
    }

    /**
     * Shows text on v and fades it out. Nothing happens while mShowToast is false.
     */
    private void showToast(String text, TextView v) {
        if (!mShowToast) {
            return;
        }
        // Only one fade runs at a time: a new toast cancels the previous fade.
        if (mToastAnimator != null) {
            mToastAnimator.cancel();
        }

        // Both toast views are hidden first, so only v is visible afterwards.
        mToast.setAlpha(0);
        mToastLarge.setAlpha(0);

        v.setText(text);
        v.setAlpha(1);
        // Fades v from fully opaque to 0 after a 1-second delay, using the animator's default
        // duration.
        mToastAnimator = ObjectAnimator.ofFloat(v, View.ALPHA, 0);
        mToastAnimator.setStartDelay(1000);
        mToastAnimator.start();
    }

    /**
     * Steps 0 to 3 each show one help tip. Any other index returns and ends the chain. Each tip
     * saves the next index before showing, so it is not repeated after a restart. A step the user
     * has already performed saves the next index without showing and schedules the next step.
     * Starting from 0, the shuffle tip appears after 5 s, is dismissed at 12 s, and the next step
     * is due at 22 s. The isResumed checks stop the chain when the fragment pauses.
     */
    private void scheduleHelpTip(final int index, long delay) {
        Runnable scheduledTip = null;
        switch (index) {
            // The shuffle tip has no skip check, so it is shown whenever the chain reaches step 0.
            case 0:
                scheduledTip = () -> {
                        saveToolTipIndex(1);
                        int randomButtonId = R.id.random_button;
                        if (mBlendTools.isShowingBlends()) {
                            randomButtonId = R.id.random_button_2;
                        }

                        // Anchors on whichever random button the visible pane holds, and blinks
                        // it. The alpha runs nine times (a repeat count of 8) at 100 ms each,
                        // reversing between runs, about 900 ms in all, and ends at fully opaque.
                        ObjectAnimator a = ObjectAnimator.ofFloat(mBlendTools.findViewById(randomButtonId), View.ALPHA, 0, 1);
                        a.setRepeatCount(8);
                        a.setRepeatMode(ValueAnimator.REVERSE);
                        a.setDuration(100);
                        a.start();

                        ToolTip tip = new ToolTip.Builder(getActivity())
                                .color(getResources().getColor(R.color.blue))
                                .contentView(buildHelpView(getString(R.string.help_shuffle)))
                                .gravity(Gravity.TOP)
                                .pointerSize(15)
                                .anchor(mBlendTools.findViewById(randomButtonId))
                                .dismissOnTouch(true)
                                .build();
                        mHelpContainer.addTooltip(tip);
                };
                break;
            case 1:
                // The pinch_zoom view is added to the help container and fades in, serving as the
                // tip's anchor.
                if (!mPerformedEdit) {
                    scheduledTip = () -> {
                            saveToolTipIndex(2);
                            View v = LayoutInflater.from(getActivity()).inflate(R.layout.pinch_zoom, mHelpContainer, false);
                            mHelpContainer.addView(v);

                            ObjectAnimator a = ObjectAnimator.ofFloat(v, View.ALPHA, 0, 1);
                            a.start();

                            ToolTip tip = new ToolTip.Builder(getActivity())
                                    .color(getResources().getColor(R.color.blue))
                                    .contentView(buildHelpView(getString(R.string.help_pinch_zoon)))
                                    .gravity(Gravity.TOP)
                                    .pointerSize(15)
                                    .anchor(v)
                                    .dismissOnTouch(true)
                                    .build();
                            mHelpContainer.addTooltip(tip);
                    };
                } else {
                    saveToolTipIndex(2);
                }
                break;
            case 2:
                if (!mEditModeChanged) {
                    scheduledTip = () -> {
                            saveToolTipIndex(3);
                            ToolTip tip = new ToolTip.Builder(getActivity())
                                    .color(getResources().getColor(R.color.blue))
                                    .contentView(buildHelpView(getString(R.string.help_toggle_edit)))
                                    .gravity(Gravity.BOTTOM)
                                    .pointerSize(15)
                                    .anchor(mEditFragment)
                                    .dismissOnTouch(true)
                                    .build();
                            mHelpContainer.addTooltip(tip);
                    };
                } else {
                    saveToolTipIndex(3);
                }
                break;
            case 3:
                if (!mToolsetSwitched) {
                    scheduledTip = () -> {
                            saveToolTipIndex(4);
                            ToolTip tip = new ToolTip.Builder(getActivity())
                                    .color(getResources().getColor(R.color.blue))
                                    .contentView(buildHelpView(getString(R.string.help_blends)))
                                    .gravity(Gravity.TOP)
                                    .pointerSize(15)
                                    .anchor(mBlendTools.findViewById(R.id.switch_button))
                                    .dismissOnTouch(true)
                                    .build();
                            mHelpContainer.addTooltip(tip);
                    };
                } else {
                    saveToolTipIndex(4);
                }
                break;
            default:
                return;
        }

        // Steps skipped above leave scheduledTip null and fall through to the else branch.
        if (scheduledTip != null) {
            Runnable s = scheduledTip;
            // s is an effectively final copy that the lambda can capture.
            mHelpContainer.postDelayed(() -> {
                    if (isResumed()) {
                        s.run();

                        mHelpContainer.postDelayed(() -> {
                                if (isResumed()) {
                                    mHelpContainer.dismiss();
                                    // The tip stays on screen for 7 seconds. The next step then
                                    // waits another TOOLTIP_DELAY.
                                    scheduleHelpTip(index + 1, TOOLTIP_DELAY);
                                }
                        }, 7000);
                    }
            }, delay);
        } else {
            scheduleHelpTip(index + 1, TOOLTIP_DELAY);
        }
    }

    private void saveToolTipIndex(int i) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes synchronously, so the step is stored before the tip shows.
        p.edit().putInt("tooltip", i).commit();
    }

    private int getToolTipIndex() {
        // Defaults to 0, so a first run starts at the shuffle tip.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("tooltip", 0);
    }

    private View buildHelpView(String text) {
        // The container is passed only for layout parameters. The view is not attached to it here.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_help, mHelpContainer, false);
        TextView helpText = (TextView) v.findViewById(R.id.text);
        helpText.setText(text);
        return v;
    }

    private void sendButtonClickEvent(String label) {
        Tracker t = FragmentApp.getInstance().getTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Edit")
                .setAction("button_click")
                .setLabel(label).build());
    }

    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mPerformedEdit = true;
            if (mEditFragment.isChecked()) {
                float scale = detector.getScaleFactor() * mRenderer.getFragmentScale();
                mRenderer.setFragmentScale(scale, true);
                mBlendTools.getFragmentScaleButton().setScale(scale);
            } else {
                // The photo scale is kept within [0.4, 10]. For example, 8 times a pinch factor of
                // 1.5 gives 12, which is held at 10. The fragment branch above has no bounds.
                float scale = Math.min(10, detector.getScaleFactor() * mRenderer.getBlendScale());
                scale = Math.max(.4f, scale);
                mRenderer.setBlendScale(scale, true);
                mBlendTools.getPhotoScaleButton().setScale(scale);
            }
            mSurfaceView.requestRender();
            return true;
        }
    }

    class RotateGestureListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector rotateGestureDetector) {
            mPerformedEdit = true;
            float delta = rotateGestureDetector.getRotationDegreesDelta();
            // Normalizes the delta into [-180, 180], so a reading that wraps from 359 to 1 adds +2
            // instead of -358.
            while (delta > 180f) { delta -= 360f; }
            while (delta < -180f) { delta += 360f; }

            if (mEditFragment.isChecked()) {
                float rotation = mRenderer.getFragmentRotation() + delta;
                mRenderer.setFragmentRotation(rotation, true);
                // The button gets the negated renderer rotation, the inverse of the sign used by
                // the button handlers.
                mBlendTools.getFragmentRotateButton().setRotation(-rotation);
            } else {
                float rotation = mRenderer.getBlendRotation() + delta;
                mRenderer.setBlendRotation(rotation, true);
                mBlendTools.getPhotoRotateButton().setRotation(-rotation);
            }
            mSurfaceView.requestRender();
            return true;
        }
    }

    class MoveGestureListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector moveGestureDetector) {
            mPerformedEdit = true;
            PointF delta = moveGestureDetector.getFocusDelta();

            if (mEditFragment.isChecked()) {
                PointF translation = mRenderer.getFragmentTranslation();
                // The fragment moves by twice the pointer's pixel delta.
                translation.offset(delta.x * 2, delta.y * 2);
                mRenderer.setFragmentTranslation(translation, true);

                // keep the translate button in sync
                PointF buttonTrans = new PointF();
                // This inverts the formula in the fragment translate button handler. For example,
                // a translation of 500 on a 1000-wide surface at scale 1 gives a button offset of
                // 0.25.
                buttonTrans.x = translation.x / mRenderer.getSize().width() / 2f / mRenderer.getFragmentScale();
                buttonTrans.y = translation.y / mRenderer.getSize().height() / 2f / mRenderer.getFragmentScale();
                mBlendTools.getFragmentTranslateButton().setTranslation(buttonTrans);
            } else {
                PointF translation = mRenderer.getBlendTranslation();

                // apply photo rotation
                double cos = Math.cos(Math.toRadians(mRenderer.getBlendRotation()));
                double sin = Math.sin(Math.toRadians(mRenderer.getBlendRotation()));
                // Rotates the pointer delta by the photo's rotation. At 90 degrees, a drag of (10,
                // 0) becomes (0, 10).
                PointF delta1 = new PointF(
                        (float) (delta.x * cos - delta.y * sin),
                        (float) (delta.x * sin + delta.y  * cos));
                // Both axes are divided by the surface height and the photo scale. At height 1000
                // and scale 1, that (0, 10) moves the photo by (0, 0.01).
                translation.offset(
                        delta1.x / mRenderer.getSize().height() / mRenderer.getBlendScale(),
                        delta1.y / mRenderer.getSize().height() / mRenderer.getBlendScale());

                mRenderer.setBlendTranslation(translation, true);
                mBlendTools.getPhotoTranslateButton().setTranslation(translation);
            }
            mSurfaceView.requestRender();
            return true;
        }
    }

    /**
     * Keeps a button disabled while its animation runs. Android calls onAnimationEnd after a
     * cancel as well, so the button is re-enabled either way.
     */
    private class DisablingAnimatorListener implements Animator.AnimatorListener {
        private View mView;

        DisablingAnimatorListener(View v) {
            mView = v;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            mView.setEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            mView.setEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
