/*
 * Reuses the parent's ContentResolver stream loading for file-scheme URIs, changing only which
 * scheme it accepts.
 */
package com.tornelix.imagechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/** A {@link RequestHandler} that deals with file:/// URIs. */
public class FileRequestHandler extends ContentStreamRequestHandler {

    public FileRequestHandler(Context context) {
        super(context);
    }

    /**
     * Replaces the parent's check, so content URIs are not accepted here.
     */
    @Override
    public boolean canHandleUri(Uri uri) {
        String scheme = uri.getScheme();
        return ContentResolver.SCHEME_FILE.equals(scheme);
    }
}
