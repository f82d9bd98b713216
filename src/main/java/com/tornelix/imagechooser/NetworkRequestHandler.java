package com.tornelix.imagechooser;

import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

/** A {@link RequestHandler} of http and https URIs, downloaded with OkHttp. */
public class NetworkRequestHandler extends RequestHandler {
  private static final String SCHEME_HTTP = "http";
  private static final String SCHEME_HTTPS = "https";

  final OkHttpClient client;

  public NetworkRequestHandler(OkHttpClient client) {
    this.client = client;
  }

  @Override public boolean canHandleUri(Uri uri) {
    String scheme = uri.getScheme();
    return SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme);
  }

  /**
   * The caller owns and must close the returned stream; a reply other than 2xx is an error.
   */
  @Override public InputStream load(Uri uri) throws IOException {
    Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
    if (!response.isSuccessful()) {
      response.body().close();
      throw new IOException("HTTP " + response.code() + " for " + uri);
    }
    return response.body().byteStream();
  }
}
