package com.tornelix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.common.util.AppRater;
import com.tornelix.fragment.util.ImageUtils;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity
        implements EditFragment.Callbacks, DashboardFragment.Callbacks, ImageCropFragment.Callbacks {

    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results.
     */
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int REQUEST_CHOOSE_PHOTO = 1;

    private static final String DASHBOARD_FRAGMENT_TAG = "fragment_dashboard";
    private static final String EDIT_FRAGMENT_TAG = "fragment_edit";

    /**
     * An intent carrying this extra with the value SOURCE_FRAGMENT is sent by onExportPhoto and
     * opens the edit screen straight away, here and in the app's share receiver DashboardActivity.
     */
    private static final String EXTRA_SOURCE = "source";
    private static final String SOURCE_FRAGMENT = "com.tornelix.fragment";

    /**
     * Camera output path, saved with instance state because the activity may be recreated while
     * the camera app is open.
     */
    private String mPhotoPath;
    private ProgressDialog mProgressDialog;
    /**
     * The image being loaded, saved with instance state so that a recreated activity loads it
     * again; the destroyed one drops its result.
     */
    private Uri mLoadingUri;
    private boolean mDestroyed;

    /**
     * Runs after a download finishes: closes any progress dialog and opens the crop screen on the
     * back stack. A load that failed (null path) shows a message instead. It may come after the
     * state was saved, while the app is in the background, so the transaction allows state loss.
     */
    private ImageUtils.OnImageDownloadedListener mDownloadImageListener = new ImageUtils.OnImageDownloadedListener() {
        @Override
        public void onImageDownloaded(String imagePath) {
            if (mDestroyed) {
                return;
            }
            mLoadingUri = null;
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            if (imagePath == null) {
                Toast.makeText(MainActivity.this, R.string.image_load_failed, Toast.LENGTH_LONG).show();
                return;
            }

            Uri imageUri = Uri.fromFile(new File(imagePath));
            Fragment frag = ImageCropFragment.newInstance(imageUri);
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, frag)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault("fonts/HelveticaNeueLTStd-Th.otf");

        setContentView(R.layout.activity_main);

        // Starting screens are chosen only on a fresh start; after recreation the fragment manager
        // restores them, and a load the previous instance left unfinished starts again.
        if (savedInstanceState == null) {
            String action = getIntent().getAction();

            if (Intent.ACTION_MAIN.equals(action)) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, new DashboardFragment(),
                                DASHBOARD_FRAGMENT_TAG)
                        .commit();
            } else {
                // Shared images come in EXTRA_STREAM; VIEW-style intents carry the image in the
                // data URI instead.
                Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    imageUri = getIntent().getData();
                }

                if (getIntent().hasExtra(EXTRA_SOURCE) && SOURCE_FRAGMENT.equals(getIntent().getStringExtra(EXTRA_SOURCE))) {
                    // Launching result screen
                    onFinishedCropping(imageUri);
                } else {
                    // Image shared from another app.
                    Tracker t = FragmentApp.getInstance().getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Load Photo")
                            .setAction("load")
                            .setLabel("share")
                            .build());

                    // Load main screen.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container, new DashboardFragment(),
                                    DASHBOARD_FRAGMENT_TAG)
                            .commit();
                    // The dashboard is committed first, so the crop screen opened after the
                    // download sits above it and back returns to it.
                    loadPhoto(imageUri, true);
                }
            }
        } else if (savedInstanceState.getParcelable("loadingUri") != null) {
            loadPhoto(savedInstanceState.<Uri>getParcelable("loadingUri"), true);
        }

        // Called on every launch, including recreation, so each call is counted by AppRater; the
        // prompt's requirements (3 launches, 0 days) are given where ShareActivity asks.
        AppRater.trackAppLaunch(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mPhotoPath);
        outState.putParcelable("loadingUri", mLoadingUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera path that onActivityResult needs for REQUEST_TAKE_PHOTO.
        mPhotoPath = savedInstanceState.getString("photoPath");
    }

    @Override
    public void onPhotoClicked() {
        ImageUtils.choosePhoto(this, REQUEST_CHOOSE_PHOTO);
    }

    @Override
    public void onCameraClicked() {
        // The path is kept now because the camera result intent does not give it back.
        mPhotoPath = ImageUtils.takePhoto(this, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onInspirationClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new InspirationFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("dashboard")
                .commit();
    }

    @Override
    public void onInfoClicked() {
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new HelpFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("dashboard")
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String value = null;

        // Only successful results with a known code load a photo and log analytics; everything
        // else goes to super.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_TAKE_PHOTO) {
            // Camera images are local, so no progress dialog is shown.
            loadPhoto(Uri.parse(mPhotoPath), false);
            value = "camera";
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CHOOSE_PHOTO) {
            loadPhoto(data.getData(), true);
            value = "gallery";
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (value != null) {
            Tracker t = FragmentApp.getInstance().getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("Load Photo")
                    .setAction("load")
                    .setLabel(value)
                    .build());
        }
    }

    /**
     * isRemote shows a non-cancelable, indeterminate progress dialog until the download listener
     * closes it.
     */
    private void loadPhoto(Uri uri, boolean isRemote) {
        if (isRemote) {
            SpannableString message = new SpannableString(getString(R.string.loading_image_message));
            // Enlarges the whole message by 20%.
            message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
            mProgressDialog = ProgressDialog.show(this,
                    getString(R.string.loading_image),
                    message,
                    true,
                    false);
        }

        mLoadingUri = uri;
        ImageUtils.downloadImage(this, uri, mDownloadImageListener);
    }

    @Override
    public void onFinishedCropping(Uri imageUri) {
        // Create result screen.
        Fragment frag = EditFragment.newInstance(imageUri);

        // Remove crop screen from back stack so going "back" returns to base screen.
        getFragmentManager().popBackStackImmediate();

        // Show result screen.
        FragmentTransaction trans = getFragmentManager().beginTransaction()
                .replace(R.id.container, frag, EDIT_FRAGMENT_TAG);
        // When started from an export, there is no dashboard, so the edit screen becomes the root
        // and back leaves the activity.
        if (getFragmentManager().findFragmentByTag(DASHBOARD_FRAGMENT_TAG) != null) {
            // If main screen has been displayed, add result/edit screen to back stack
            // so going back returns to base screen (aka main screen).
            trans.addToBackStack(null);
        }
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onCancelCropping() {
        // Return back to previous (base) state.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onExportPhoto(Uri uri) {
        // Builds the share intent handed to ShareActivity; EXTRA_SOURCE tells the app's share
        // receiver, DashboardActivity, to go straight to the editor if it is picked as a target.
        Intent intent = new Intent();
        // Clears the activities above an existing MainActivity when this app is picked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(EXTRA_SOURCE, SOURCE_FRAGMENT);

        Intent chooser = new Intent(this, ShareActivity.class);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);

        startActivity(chooser);
    }

    @Override
    public void onBackPressed() {
        // Leaving the edit screen asks for confirmation; cancel keeps the screen, confirm runs the
        // normal back action.
        if (getFragmentManager().findFragmentByTag(EDIT_FRAGMENT_TAG) != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_discard_title)
                    .setMessage(R.string.confirm_discard_message)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.confirm_discard_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.super.onBackPressed();
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }
}
