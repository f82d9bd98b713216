/*
 * Launches the camera or a content picker for a calling activity and turns the Uri that comes back
 * into a readable local file path. downloadImage runs an AsyncTask. Its doInBackground picks a
 * branch from the Uri's scheme and authority: it copies remote or provider content into one shared
 * cache file, queries the media data column, or passes the path through. onPostExecute then
 * reports either the recorded error or the path to the listener on the main thread. The caller
 * must keep the path returned by takePhoto, since that is where the camera writes.
 */
package com.tornelix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUtils {

	public interface OnImageDownloadedListener {

		public void onImageDownloadFailed(Throwable error);

		public void onImageDownloaded(String imagePath);

	}

	public static String takePhoto(Activity activity, int requestCode) {
		// The file name is the current time in milliseconds, for example 12345.jpg, in the app's
		// external cache directory; nothing is created here, the camera app writes it through
		// EXTRA_OUTPUT.
		File tmpFile = new File(activity.getExternalCacheDir(), Calendar.getInstance().getTimeInMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
		activity.startActivityForResult(intent, requestCode);

		return tmpFile.getAbsolutePath();
	}

	public static void choosePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void downloadImage(Context context, Uri uri, OnImageDownloadedListener listener) {
		ImageDownloadTask task = new ImageDownloadTask(context, listener);
		task.execute(uri);
	}

	private static class ImageDownloadTask extends AsyncTask<Uri, Void, String> {

		private Context mContext;
		private OnImageDownloadedListener mListener;
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns; a non-null value wins over any path.
		 */
		private Throwable error = null;

		public ImageDownloadTask(Context context, OnImageDownloadedListener listener) {
			mContext = context;
			mListener = listener;
		}

		@Override
		protected String doInBackground(Uri... params) {

			Uri file = params[0];
			// A null or empty Uri ends with a null path and no error, so the listener's success
			// callback is called with null.
			if (file == null || TextUtils.isEmpty(file.toString())) {
				return null;
			}

			String imagePath = null;
			try {
				// Branch order matters: http and https are fetched over the network first, then
				// known provider authorities are copied through a stream or descriptor, then other
				// content Uris are looked up in the media data column.
				if ("http".equals(file.getScheme()) || "https".equals(file.getScheme())) {
					imagePath = downloadMedia(file);

				} else if (file.getAuthority() != null && file.getAuthority().startsWith("com.google.android.gallery3d")) {
					imagePath = processPicasaMedia(file);

				} else if ("com.google.android.apps.photos.content".equals(file.getAuthority())
						|| "com.google.android.apps.docs.storage".equals(file.getAuthority())
						|| "com.google.android.apps.docs.storage.legacy".equals(file.getAuthority())
						|| "com.android.providers.media.documents".equals(file.getAuthority())
						|| "com.android.providers.downloads.documents".equals(file.getAuthority())) {
					imagePath = processGooglePhotosMedia(file);

				} else if ("content".equals(file.getScheme()) && "downloads".equals(file.getAuthority())) {
					imagePath = processDownloadsProviderMedia(file);

				} else if ("content".equals(file.getScheme())) {
					imagePath = processContentProviderMedia(file);

				} else {
					// Any other scheme, such as file, is passed through as its path with no
					// copying.
					imagePath = file.getPath();
				}
			} catch (IOException e) {
				// Only the branch methods that throw IOException land here; downloadMedia records
				// its own errors.
				error = e;
			}

			return imagePath;
		}

		@Override
		protected void onPostExecute(String imagePath) {
			if (error != null) {
				mListener.onImageDownloadFailed(error);

			} else {
				mListener.onImageDownloaded(imagePath);
			}
		}

		private String downloadMedia(Uri url) {
			File localFile = null;
			OutputStream os = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url.toString());

			try {
				HttpResponse response = client.execute(getRequest);
				// Any status other than 200 is turned into an IOException so the catch below
				// records it.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
				}
				InputStream is = response.getEntity().getContent();

				// Every copying branch writes to the same current_edit.jpg, so each download
				// replaces the previous file.
				localFile = new File(mContext.getExternalCacheDir(), "current_edit.jpg");
				os = new FileOutputStream(localFile);
				IoUtils.copy(is, os);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				error = e;
			} catch (IOException e) {
				e.printStackTrace();
				error = e;
			} finally {
				IoUtils.closeStream(os);
			}

			// On an HTTP or IO failure the stack trace is printed and the error is kept, so the
			// listener hears of the failure instead of the path.
			return localFile == null ? null : localFile.getAbsolutePath();
		}

		private String processPicasaMedia(Uri uri) throws IOException {
			InputStream in = null;
			OutputStream out = null;
			File localFile;

			try {
				in = mContext.getContentResolver().openInputStream(uri);
				localFile = new File(mContext.getExternalCacheDir(), "current_edit.jpg");
				out = new FileOutputStream(localFile);
				IoUtils.copy(in, out);


			} finally {
				IoUtils.closeStream(in);
				IoUtils.closeStream(out);
			}
			return localFile == null ? null : localFile.getAbsolutePath();
		}

		private String processGooglePhotosMedia(Uri uri) throws IOException {

			InputStream in = null;
			OutputStream out = null;
			File localFile;
			ParcelFileDescriptor parcelFd = null;

			try {
				// These authorities are read through a file descriptor opened read-only rather
				// than through openInputStream.
				parcelFd = mContext.getContentResolver().openFileDescriptor(uri, "r");
				FileDescriptor fd = parcelFd.getFileDescriptor();

				in = new FileInputStream(fd);

				localFile = new File(mContext.getExternalCacheDir(), "current_edit.jpg");
				out = new FileOutputStream(localFile);
				IoUtils.copy(in, out);
			} finally {
				IoUtils.closeStream(in);
				IoUtils.closeStream(out);
				// The descriptor is closed last, after the stream built on it.
				IoUtils.closeStream(parcelFd);
			}

			return localFile == null ? null : localFile.getAbsolutePath();
		}

		private String processDownloadsProviderMedia(Uri uri) throws IOException {
			InputStream in = null;
			OutputStream out = null;
			File localFile;

			try {
				in = mContext.getContentResolver().openInputStream(uri);
				localFile = new File(mContext.getExternalCacheDir(), "current_edit.jpg");
				out = new FileOutputStream(localFile);
				IoUtils.copy(in, out);
			} finally {
				IoUtils.closeStream(in);
				IoUtils.closeStream(out);
			}

			return localFile == null ? null : localFile.getAbsolutePath();
		}

		private String processContentProviderMedia(Uri uri) throws IOException {

			String filepath = null;
			// Asks the provider for its DATA column, the file path behind the content Uri.
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			Cursor c = mContext.getContentResolver()
					.query(uri, filePathColumn, null, null,null);
			if (c == null) {
				// A null cursor or a missing column throws FileNotFoundException, an IOException,
				// so the task reports a failure.
				throw new FileNotFoundException("No content for " + uri);
			}

			try {
				// An empty cursor leaves filepath null, which is returned as the result with no
				// error.
				if (c.moveToFirst()) {
					int idx = c.getColumnIndex(filePathColumn[0]);
					if (idx == -1) {
						throw new FileNotFoundException("No file path for " + uri);
					}
					filepath = c.getString(idx);
				}
			} finally {
				c.close();
			}

			// A path starting with http, which also matches https, is fetched into the cache file
			// instead of being returned.
			if (filepath != null && filepath.startsWith("http")) {
				filepath = downloadMedia(Uri.parse(filepath));
			}

			return filepath;
		}

	}


}
