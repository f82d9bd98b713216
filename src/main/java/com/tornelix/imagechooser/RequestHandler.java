package com.tornelix.imagechooser;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads image data for the URIs it can handle.
 */
public abstract class RequestHandler {

    /**
     * Whether or not this {@link RequestHandler} can handle a request with
     * {@code URI}.
     */
    public abstract boolean canHandleUri(Uri uri);

    /**
     * Loads an image for given {@code uri} and returns an {@link InputStream}
     *
     * @return a {@link InputStream}
     * @throws IOException
     */
    public abstract InputStream load(Uri uri) throws IOException;
}
