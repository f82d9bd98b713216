/*
 * Offers a two-row list, take a new photo or choose an existing one, and starts the matching
 * external activity. When that activity returns, the picked Uri goes to ImageUtils.downloadImage,
 * which resolves it to a local file path on a background task. The listener field then finishes
 * with RESULT_OK and a file Uri as result data, or with RESULT_CANCELED after a failure alert or a
 * cancelled progress dialog. photoPath is set before the camera starts and read back when it
 * returns, so it is saved and restored with the instance state.
 */
package com.tornelix.common.imagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tornelix.common.R;
import com.tornelix.common.util.ImageUtils;

/**
 * Choose an existing photo or take a new photo
 */
public class ImageChooserActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {

	public final static String ACTION_OPEN_PHOTO = "com.example.imagechooser.CHOOSE_PHOTO";

	private final static int REQUEST_TAKE_PHOTO = 10000;
	/**
	 * The two request codes, 10000 and 10001, let onActivityResult tell which external activity is
	 * returning.
	 */
	private final static int REQUEST_CHOOSE_PHOTO = REQUEST_TAKE_PHOTO+1;

	/**
	 * Row positions; they match the order of the two strings given to the adapter in onCreate.
	 */
	private final static int ITEM_TAKE_PHOTO = 0;
	private final static int ITEM_CHOOSE_PHOTO = 1;

	private String photoPath;

	ProgressDialog progressDialog;
	/**
	 * Set once the progress dialog is cancelled; the download keeps running, so both listener
	 * callbacks check it before acting on the finishing activity.
	 */
	boolean cancelled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.choose_photo);

		ListAdapter adp = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[]{
						getString(R.string.take_photo),
						getString(R.string.choose_photo)
				});

		ListView list = new ListView(this);
		list.setAdapter(adp);
		list.setOnItemClickListener(this);

		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (position) {
			case ITEM_TAKE_PHOTO:
				// The camera writes to the file whose path is returned here, so the path is kept
				// for the result.
				photoPath = ImageUtils.takePhoto(ImageChooserActivity.this,REQUEST_TAKE_PHOTO);
				break;
			case ITEM_CHOOSE_PHOTO:
				ImageUtils.choosePhoto(ImageChooserActivity.this,REQUEST_CHOOSE_PHOTO);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For the camera, the saved absolute path parses to a Uri with no scheme or authority, so
		// downloadImage hands its path straight back without copying.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
			// Handles local media
			loadPhoto(Uri.parse(photoPath),false);

		} else if (requestCode == REQUEST_CHOOSE_PHOTO && resultCode == RESULT_OK) {

			// Photo is remote
			loadPhoto(data.getData(), true);

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void loadPhoto(Uri uri, boolean isRemote) {

		if (isRemote) {
			// Only chosen photos show a spinner; it is cancelable and reports to onCancel, while
			// the camera case leaves progressDialog null.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.imagechooser_loading_image), true, true, this);
		}

		ImageUtils.downloadImage(this, uri, mDownloadImageListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera file path if the activity is recreated while another app is in front.
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoPath = savedInstanceState.getString("photoPath");
	}

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        cancelled = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    private ImageUtils.OnImageDownloadedListener mDownloadImageListener = new ImageUtils.OnImageDownloadedListener() {
        @Override
        public void onImageDownloadFailed(Throwable error) {
            // After a cancel the activity is already finishing, so no alert is shown.
            if (cancelled) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            new AlertDialog.Builder(ImageChooserActivity.this)
                    .setTitle(R.string.imagechooser_download_failed_title)
                    .setMessage(R.string.imagechooser_download_failed_message)
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .show();
        }

        @Override
        public void onImageDownloaded(String imagePath) {
            if (!cancelled) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Intent data = new Intent();
                data.setData(Uri.parse("file://" + imagePath));

                setResult(RESULT_OK, data);
                finish();
            }
        }

    };
}
