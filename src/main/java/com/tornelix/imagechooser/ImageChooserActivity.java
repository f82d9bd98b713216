/*
 * Lets the user get one image by camera, by the system picker or from an in-app source web page,
 * and returns it to the caller as a file URI in the result intent. At creation it also asks the
 * remote API how many new items exist since the stored date and shows that number on a badge. The
 * camera writes straight into a temp file made in onCreate, while picked or source URIs are copied
 * into that same file by ImageLoader on an IO thread, behind a cancelable progress dialog. A
 * failed copy shows an error dialog and then finishes with RESULT_CANCELED or RESULT_NO_HANDLER.
 */
package com.tornelix.imagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ImageChooserActivity extends Activity implements DialogInterface.OnCancelListener {

    /**
     * Result code sent when no request handler accepts the URI's scheme, kept apart from RESULT_OK
     * (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_NO_HANDLER = 100;

    /**
     * Request codes let onActivityResult tell the camera, picker and source screen results apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 10000;
    private static final int REQUEST_CHOOSE_PHOTO = 10001;
    private static final int REQUEST_SOURCE = 10002;
    /**
     * Preference key holding the formatted time of the last successful count request.
     */
    private static final String FFA_LAST_UPDATED_DATE = "ic__ffa_last_updated_date";
    /**
     * Format for the date sent to the API and stored in preferences; the Z pattern writes an RFC
     * 822 offset such as +0100.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private SourceApi sourceApi;
    private ImageLoader imageLoader;

    private Subscription subscription;
    private ProgressDialog progressDialog;

    /**
     * One destination shared by the camera and by loadPhoto, so each run overwrites it; its path
     * is kept in the instance state so a recreated activity still points at the same file.
     */
    private File localPhoto;

    private TextView sourceBadge;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_chooser);

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(getString(R.string.source_url)).build();
        sourceApi = restAdapter.create(SourceApi.class);

        imageLoader = new ImageLoader(this, new OkHttpClient());

        try {
            // If getExternalCacheDir returns null, createTempFile uses the default temp directory
            // instead of throwing; only an IOException moves on to the internal cache.
            localPhoto = File.createTempFile("fragment", ".jpg", getExternalCacheDir());
        } catch (IOException e) {
            try {
                localPhoto = File.createTempFile("fragment", ".jpg", getCacheDir());
            } catch (IOException e1) {
                // Only logged, and localPhoto is left null.
                Timber.e(e1, "Failed to create local temp file.");
            }
        }

        View choosePhoto = findViewById(R.id.choose_photo);
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onChoosePhotoClick();
            }
        });

        View takePhoto = findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onTakePhotoClick();
            }
        });

        View source = findViewById(R.id.source);
        source.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onSourceClick();
            }
        });

        sourceBadge = (TextView) findViewById(R.id.source_badge);

        // Runs on every creation, including recreation after a configuration change.
        updateSourceBadgeCount();
    }

    /**
     * Unsubscribing here drops any in-flight image load; a result arriving while the activity is
     * stopped is still delivered.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void updateSourceBadgeCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored yet, the epoch is sent, so the first request counts from Date(0).
        String lastDate = prefs.getString(FFA_LAST_UPDATED_DATE, DATE_FORMAT.format(new Date(0)));

        String appName = getApplication().getPackageName();
        // The last part of the package: "com.example.app" becomes "app". A name without dots keeps
        // the whole string.
        appName = appName.substring(appName.lastIndexOf('.') + 1).toLowerCase();

        // With a Callback argument the Retrofit call runs asynchronously and returns at once; the
        // result arrives in ffaCountCallback.
        sourceApi.getNewFfaCount(getString(R.string.source_token_ffa_count), appName, lastDate, ffaCountCallback);
    }

    /**
     * Set in a field initializer, so it exists before onCreate hands it to the API.
     */
    private Callback<FFACount> ffaCountCallback = new Callback<FFACount>() {
        @Override
        public void success(FFACount ffaCount, Response response) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ImageChooserActivity.this);
            // Stores the device's current time rather than the server's sinceDate, so the next
            // request counts from this moment.
            prefs.edit().putString(FFA_LAST_UPDATED_DATE, DATE_FORMAT.format(new Date())).apply();

            // A count of 3 shows "3"; zero or a negative count hides the badge.
            if (ffaCount.newCount > 0L) {
                sourceBadge.setText(String.valueOf(ffaCount.newCount));
                sourceBadge.setVisibility(View.VISIBLE);
            } else {
                sourceBadge.setVisibility(View.GONE);
            }

        }

        // Failures change nothing, so the stored date stays and the next request asks again from
        // the same point.
        @Override
        public void failure(RetrofitError error) {

        }
    };

    private void onTakePhotoClick() {
        // The camera writes the full image into localPhoto through EXTRA_OUTPUT, which is why the
        // result intent's data is not read.
        ImageLoader.takePhoto(this, Uri.fromFile(localPhoto), REQUEST_TAKE_PHOTO);
    }

    private void onChoosePhotoClick() {
        ImageLoader.choosePhoto(this, REQUEST_CHOOSE_PHOTO);
    }

    private void onSourceClick() {
        startActivityForResult(new Intent(this, SourceActivity.class), REQUEST_SOURCE);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a known code is handled; any other result, such as a cancelled
        // camera, falls through to super and the chooser stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    setResultAndFinish(Uri.fromFile(localPhoto));
                    return;
                case REQUEST_CHOOSE_PHOTO:
                // Both results carry a URI in the intent data, which is copied into a local file
                // instead of being returned as is.
                case REQUEST_SOURCE:
                    loadPhoto(data.getData());
                    return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setResultAndFinish(Uri uri) {
        Intent data = new Intent();
        data.setData(uri);
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadPhoto(final Uri uri) {
        // Indeterminate and cancelable, with this activity as the cancel listener, so back or an
        // outside touch ends up in onCancel.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.ic__loading_image), true, true, this);

        // The handler lookup and the copy run on the IO scheduler; both callbacks run on the main
        // thread, where dialogs and finish() belong.
        subscription = imageLoader.loadImage(uri, localPhoto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The file is localPhoto, or a new temp file if localPhoto was null.
                        setResultAndFinish(Uri.fromFile(file));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Raised by createRequestHandlerObservable when no registered handler
                        // accepts the URI's scheme.
                        if (throwable instanceof HandlerNotFoundException) {
                            Timber.e(throwable, "No Handler to download image: " + uri);
                            showError(RESULT_NO_HANDLER);
                        } else {
                            Timber.e(throwable, "Failed to download image: " + uri);
                            showError(Activity.RESULT_CANCELED);
                        }
                    }
                });
    }

    /**
     * The result is set only when the user taps OK, so the caller gets the code after the dialog.
     */
    private void showError(final int result) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.ic__download_failed_title)
                .setMessage(R.string.ic__download_failed_message)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(result);
                        finish();
                    }
                })
                .show();
    }

    @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file object itself is not kept, so only its path is saved and rebuilt in
        // onRestoreInstanceState.
        outState.putString("localPhoto", localPhoto.getAbsolutePath());
    }

    @Override protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        localPhoto = new File(savedInstanceState.getString("localPhoto"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        dialog.dismiss();
        setResult(RESULT_CANCELED);
        finish();
    }
}
