package com.tornelix.imagechooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.tornelix.common.util.IoUtils;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Download image aide.
 */
public class ImageLoader {

    private final Context context;
    private final List<RequestHandler> requestHandlers;

    /**
     * Construct a new {@link ImageLoader} instance.
     */
    public ImageLoader(Context context, OkHttpClient okHttpClient) {
        this.context = context;
        // Order matters: the first handler whose canHandleUri returns true is used.
        List<RequestHandler> allRequestHandlers = new ArrayList<RequestHandler>(3);

        allRequestHandlers.add(new ContentStreamRequestHandler(context));
        allRequestHandlers.add(new FileRequestHandler(context));
        allRequestHandlers.add(new NetworkRequestHandler(okHttpClient));

        requestHandlers = Collections.unmodifiableList(allRequestHandlers);
    }

    /** Take a photo and save to a {@link Uri}. */
    public static void takePhoto(Activity activity, Uri uri, int requestCode) {
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this URI instead of returning a thumbnail.
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(takePicture, requestCode);
    }

    /** Choose an image from the media library. */
    public static void choosePhoto(Activity activity, int requestCode) {
        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhoto.setType("image/*");
        activity.startActivityForResult(pickPhoto, requestCode);
    }

    /**
     * Start loading the image from given uri.
     *
     * @param uri  the uri to download from.
     * @param file the file to downlaod to.
     * @return an {@link Observable} that will emit the file downloaded.
     */
    public Observable<File> loadImage(final Uri uri, final File file) {
        return createRequestHandlerObservable(uri)
                .flatMap(new Func1<RequestHandler, Observable<File>>() {
                    @Override
                    public Observable<File> call(RequestHandler requestHandler) {
                        // With a null target, a new temp file in external cache is created per
                        // load.
                        File result = file;

                        // Create a tmp file
                        if (result == null) {
                            try {
                                result = File.createTempFile("tornelix", ".jpg", context.getExternalCacheDir());
                            } catch (IOException e) {
                                return Observable.error(e);
                            }
                        }

                        InputStream in = null;
                        OutputStream out = null;

                        // Any handler or copy IOException becomes an error emission; both streams
                        // are closed either way.
                        try {
                            in = requestHandler.load(uri);
                            out = new FileOutputStream(result);
                            IoUtils.copy(in, out);
                            return Observable.just(result);
                        } catch (IOException e) {
                            return Observable.error(e);
                        } finally {
                            IoUtils.close(in);
                            IoUtils.close(out);
                        }
                    }
                });
    }

    /**
     * Create an {@link Observable} to get the {@link RequestHandler} for given uri.
     * If no {@link RequestHandler} can handle given uri, a {@link HandlerNotFoundException} is emitted as error.
     *
     * @param uri that contains image data
     * @return an {@link Observable} with {@link RequestHandler}
     */
    Observable<RequestHandler> createRequestHandlerObservable(final Uri uri) {
        // Emits exactly one handler then completes, or errors with HandlerNotFoundException; the
        // lookup runs per subscription.
        return Observable.create(new Observable.OnSubscribe<RequestHandler>() {
            @Override
            public void call(Subscriber<? super RequestHandler> subscriber) {
                for (RequestHandler requestHandler : requestHandlers) {
                    if (requestHandler.canHandleUri(uri)) {
                        subscriber.onNext(requestHandler);
                        subscriber.onCompleted();
                        return;
                    }
                }
                subscriber.onError(new HandlerNotFoundException("No registered handler can handle uri: " + uri));
            }
        });
    }

    /**
     * Start loading the image from given uri.
     *
     * @param uri      the uri to download from.
     * @param dest     (Nullable) the file to downlaod to, we will download to {@link Context#getExternalCacheDir()}
     *                 if given dest is null.
     * @param listener the listener to be called when image is downloaded.
     * @throws HandlerNotFoundException Throws if there is no {@link RequestHandler}
     *                                  can handle 'uri'.
     */
    public void loadImage(Uri uri, File dest, OnImageDownloadedListener listener) throws HandlerNotFoundException {
        // Same first-match lookup as the Observable variant, but throws synchronously before any
        // background work starts.
        RequestHandler requestHandler = null;
        for (RequestHandler handler : requestHandlers) {
            if (handler.canHandleUri(uri)) {
                requestHandler = handler;
                break;
            }
        }

        if (requestHandler == null) {
            throw new HandlerNotFoundException("No registered handler can handle uri: " + uri);
        }

        // The copy runs on AsyncTask; the listener is called on the main thread from
        // onPostExecute.
        new ImageLoaderTask().execute(new Request(uri, dest, requestHandler, listener));
    }

    /** Listener will be call when image is downloaded. */
    public interface OnImageDownloadedListener {
        void onImageDownloaded(File file);

        void onImageDownloadFailed(Throwable e);
    }

    static class Request {
        final Uri uri;
        final File file;
        final RequestHandler handler;
        final OnImageDownloadedListener listener;

        public Request(Uri uri, File file, RequestHandler handler, OnImageDownloadedListener listener) {
            this.uri = uri;
            this.file = file;
            this.handler = handler;
            this.listener = listener;
        }
    }

    static class Response {
        final Uri uri;
        final File file;
        final Throwable error;
        final OnImageDownloadedListener listener;

        Response(Request request) {
            this(request.uri, request.file, null, request.listener);
        }

        Response(Request request, Throwable throwable) {
            this(request.uri, request.file, throwable, request.listener);
        }

        Response(Uri uri, File file, Throwable error, OnImageDownloadedListener listener) {
            this.uri = uri;
            this.file = file;
            this.error = error;
            this.listener = listener;
        }
    }

    /**
     * Always gets one Request; only params[0] is read.
     */
    private class ImageLoaderTask extends AsyncTask<Request, Void, Response> {

        @Override
        protected Response doInBackground(Request... params) {
            Request request = params[0];

            if (request == null) return null;

            // A cancelled task still returns a failure Response, but AsyncTask calls onCancelled
            // instead of onPostExecute, so the listener gets no callback then.
            if (isCancelled()) return new Response(request, new RuntimeException(
                    "ImageLoaderTask is cancelled."));

            File outputFile = request.file;

            // Create a tmp file
            if (outputFile == null) {
                try {
                    outputFile = File.createTempFile("tornelix", ".jpg", context.getExternalCacheDir());
                } catch (IOException e) {
                    return new Response(request, e);
                }
            }

            InputStream in = null;
            OutputStream out = null;

            try {
                in = request.handler.load(request.uri);
                out = new FileOutputStream(outputFile);
                IoUtils.copy(in, out);
            } catch (IOException e) {
                return new Response(request, e);
            } finally {
                IoUtils.close(in);
                IoUtils.close(out);
            }

            // Carries outputFile rather than request.file, so a generated temp file reaches the
            // listener.
            return new Response(request.uri, outputFile, null, request.listener);
        }

        @Override
        protected void onPostExecute(Response response) {
            // A null response, from a null Request, produces no callback at all.
            if (response != null) {
                if (response.error != null) {
                    response.listener.onImageDownloadFailed(response.error);
                } else {
                    response.listener.onImageDownloaded(response.file);
                }
            }
        }

    }
}
