/*
 * Obtains images for editing and turns an image Uri into a local file path. takePhoto and
 * choosePhoto only launch the camera or a picker for a result. downloadImage then resolves a Uri
 * on an AsyncTask, either by using a path the Uri already names or by copying its bytes into the
 * external cache. It reports the resulting path to the listener.
 */
package com.tornelix.fragment.util;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageUtils {

    public static String takePhoto(Activity activity, int requestCode) {
        // The name comes from the current time in milliseconds, so photos taken in different
        // milliseconds get different files.
        File tmpFile = new File(activity.getExternalCacheDir(), Calendar.getInstance().getTimeInMillis() + ".jpg");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));

        activity.startActivityForResult(takePictureIntent, requestCode);

        // The path is returned as soon as the camera is launched, before any image exists. The
        // caller has to keep it and read the file once the result for requestCode comes back.
        return tmpFile.getAbsolutePath();
    }

    public static void choosePhoto(Activity activity, int requestCode) {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhotoIntent.setType("image/*");
        // This only starts the request; the picked image's Uri arrives in the activity's result
        // for requestCode.
        activity.startActivityForResult(pickPhotoIntent, requestCode);
    }

    public interface OnImageDownloadedListener {
        void onImageDownloaded(String path);
    }

    /**
     * Work runs on a background thread. The listener is called on the main thread, with null when
     * there is nothing to resolve or the image could not be read.
     */
    public static void downloadImage(Context context, Uri uri, OnImageDownloadedListener listener) {
        // A new task is made on each call because an AsyncTask instance can be executed only once.
        ImageDownloadTask downloadImageTask = new ImageDownloadTask(context, listener);
        downloadImageTask.execute(uri);
    }

    private static class ImageDownloadTask extends AsyncTask<Uri, Void, String> {
        private Context mContext;
        private OnImageDownloadedListener mListener;

        public ImageDownloadTask(Context context, OnImageDownloadedListener listener) {
            mContext = context;
            mListener = listener;
        }

        // Resolves the uri to a local file path, copying remote or provider content into the cache when needed.
        @Override
        protected String doInBackground(Uri... uris) {
            // downloadImage passes exactly one Uri, and only uris[0] is read.
            Uri uri = uris[0];

            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return null;
            }

            String filepath = null;
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                filepath = downloadMedia(uri);
            } else if (uri.getAuthority() != null && uri.getAuthority().startsWith("com.google.android.gallery3d")) {
                filepath = processPicasaMedia(uri);
            } else if ("com.google.android.apps.photos.content".equals(uri.getAuthority()) ||
                    "com.google.android.apps.docs.storage".equals(uri.getAuthority()) ||
                    "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority()) ||
                    "com.android.providers.media.documents".equals(uri.getAuthority()) ||
                    "com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                filepath = processGooglePhotosMedia(uri);
            } else if ("content".equals(uri.getScheme())) {
                filepath = processContentProviderMedia(uri);
            } else {
                filepath = uri.getPath();
            }
            return filepath;
        }

        @Override
        protected void onPostExecute(String s) {
            // mListener is called without a null check, so a listener must always be supplied.
            mListener.onImageDownloaded(s);
        }

        private String downloadMedia(Uri uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(uri.toString());
            InputStream is = null;
            OutputStream os = null;
            File localFile = null;
            try {
                HttpResponse response = httpclient.execute(getRequest);
                is = response.getEntity().getContent();
                // Every copying branch writes this same cache file, so each resolved image
                // replaces the previous one. A path returned earlier then points at the new
                // content.
                localFile = new File(mContext.getExternalCacheDir(), "current_edit.jpg");
                os = new FileOutputStream(localFile);
                IoUtils.copy(is, os);
            } catch (IOException e) {
                e.printStackTrace();
                localFile = null;
            } finally {
                IoUtils.close(is);
                IoUtils.close(os);
            }
            // Any failure, of the request or of the copy, gives null rather than a path to an
            // empty or partial file.
            return localFile == null ? null : localFile.getAbsolutePath();
        }

        /**
         * Reads the provider's content as a stream through the content resolver and copies it to
         * the cache file.
         */
        private String processPicasaMedia(Uri uri) {
            InputStream is = null;
            OutputStream os = null;
            File localFile = null;
            try {
                is = mContext.getContentResolver().openInputStream(uri);
                localFile = new File(mContext.getExternalCacheDir(), "current_edit.jpg");
                os = new FileOutputStream(localFile);
                IoUtils.copy(is, os);
            } catch (IOException e) {
                e.printStackTrace();
                localFile = null;
            } finally {
                IoUtils.close(is);
                IoUtils.close(os);
            }
            return localFile == null ? null : localFile.getAbsolutePath();
        }

        private String processGooglePhotosMedia(Uri uri) {
            InputStream is = null;
            OutputStream os = null;
            File localFile = null;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // Opened as a file descriptor for read. The descriptor and the stream that wraps
                // it are closed in finally.
                parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                is = new FileInputStream(fileDescriptor);
                localFile = new File(mContext.getExternalCacheDir(), "current_edit.jpg");
                os = new FileOutputStream(localFile);
                IoUtils.copy(is, os);
            } catch (IOException e) {
                e.printStackTrace();
                localFile = null;
            } finally {
                IoUtils.close(is);
                IoUtils.close(os);
                // Closed last, after the FileInputStream that reads from its descriptor.
                IoUtils.close(parcelFileDescriptor);
            }
            return localFile == null ? null : localFile.getAbsolutePath();
        }

        /**
         * Asks the provider for the MediaStore DATA column and returns that value as the path,
         * without copying anything.
         */
        private String processContentProviderMedia(Uri uri) {
            String filepath = null;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor c = mContext.getContentResolver().query(uri, filePathColumn, null, null, null);
            // An empty cursor, or one without the column, leaves filepath null.
            if (c.moveToFirst()) {
                int idx = c.getColumnIndex(filePathColumn[0]);
                if (idx != -1) {
                    filepath = c.getString(idx);
                }
            }
            // The cursor is closed before any download, so it is not held open during the network
            // request.
            c.close();
            // A value beginning with http or https is downloaded, so the result becomes the cache
            // file path or null. Other values are returned as found.
            if (filepath != null && filepath.startsWith("http")) {
                filepath = downloadMedia(Uri.parse(filepath));
            }
            return filepath;
        }
    }
}
