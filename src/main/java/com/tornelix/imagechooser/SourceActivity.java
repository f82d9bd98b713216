/*
 * Shows a page from the configured source URL in a WebView and lets that page hand a chosen image
 * URL back to the caller. The start URL carries app and device details as query parameters. Links
 * are routed by shouldOverrideUrlLoading: a URL with download-in-app=true becomes the RESULT_OK
 * data and ends the activity, same-host or stay-in-embed URLs load in place, and anything else
 * opens in another app. A per-page error flag keeps the loading state up after a failed load.
 */
package com.tornelix.imagechooser;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tornelix.common.source.SourceWebView;
import com.squareup.okhttp.HttpUrl;

import timber.log.Timber;

/**
 * Shows the Source media library inside of a 'WebView'.
 */
public class SourceActivity extends AppCompatActivity {

    public static final String EXTRA_URI = "uri";

    private static final String TAG = SourceActivity.class.getSimpleName();

    /**
     * Only the parameter's presence is checked, so any value keeps an off-host link inside the
     * WebView.
     */
    private static final String QUERY_STAY_IN_EMBED = "stay-in-embed";

    SourceWebView source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ic__activity_source);
        source = (SourceWebView) findViewById(R.id.source);

        //Enable JavaScript in the WebView
        source.getWebview().getSettings().setJavaScriptEnabled(true);

        // Stays null if the lookup fails, and then an empty app-version is sent.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Failed to load app info.");
        }

        //Build up the embed uri with the app and device parameters
        Uri.Builder builder = Uri.parse(getString(R.string.source_url)).buildUpon()
                .appendPath("mobile_embed_ios")
                .appendQueryParameter("app-embed", "true")
                .appendQueryParameter("app-id", getApplication().getPackageName())
                .appendQueryParameter("app-version", packageInfo != null ? packageInfo.versionName : "")
                .appendQueryParameter("device", Build.MODEL)
                .appendQueryParameter("vendor-id", Build.MANUFACTURER)
                .appendQueryParameter("os", "android")
                .appendQueryParameter("os-version", Build.VERSION.RELEASE);

        // Its host is later compared with each link's host to decide whether the link stays in the
        // WebView.
        final Uri uri = builder.build();
        // Cleared in onPageFinished only when the page reported no error.
        source.setLoading(true);
        source.getWebview().setWebViewClient(new WebViewClient() {
            // Reset in onPageStarted and set in onReceivedError, so it describes only the page now
            // loading.
            boolean hasError;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;

                // HttpUrl.parse returns null for non-http(s) URLs; those open in an external app.
                HttpUrl httpUri = HttpUrl.parse(url);
                String inapp = httpUri != null ? httpUri.queryParameter("download-in-app") : null;

                // ImageChooserActivity receives this URL as the REQUEST_SOURCE result and copies
                // the image through ImageLoader.
                if (inapp != null && inapp.equals("true")) {
                    Intent data = new Intent();
                    data.setData(Uri.parse(url));
                    setResult(RESULT_OK, data);
                    finish();
                    result = true;
                } else if (httpUri != null && (httpUri.host().equals(uri.getHost())
                        || httpUri.queryParameter(QUERY_STAY_IN_EMBED) != null)) {
                    // Returning false lets the WebView load the URL itself.
                    result = false;
                } else {
                    // Non-http URLs, such as mailto: or tel:, and links to other hosts go to
                    // whichever app handles the VIEW intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    result = true;
                }
                return result;
            }

            /** Show error when failed load Webpage. */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Because hasError is set, onPageFinished leaves the loading state alone, and the
                // error view stays visible.
                hasError = true;
                source.showError(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hasError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!hasError) {
                    source.setLoading(false);
                }
            }
        });

        source.getWebview().loadUrl(uri.toString());
    }


    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and only leaves the activity when there is
        // nothing to go back to.
        if(source.getWebview().canGoBack()) {
            source.getWebview().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
