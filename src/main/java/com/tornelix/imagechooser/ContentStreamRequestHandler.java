/*
 * Opens content-scheme URIs through the context's ContentResolver, as one of the request handlers
 * an image loader picks by URI scheme.
 */
package com.tornelix.imagechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** A {@link RequestHandler} of local contents. */
public class ContentStreamRequestHandler extends RequestHandler {
  final Context context;

  public ContentStreamRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleUri(Uri uri) {
    String scheme = uri.getScheme();
    return ContentResolver.SCHEME_CONTENT.equals(scheme);
  }

  /**
   * The caller owns the returned stream and must close it; ImageLoader does so after copying.
   */
  @Override public InputStream load(Uri uri) throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    return contentResolver.openInputStream(uri);
  }
}
