/*
 * Shows the bundled help page in a WebView with JavaScript enabled, lets the WebView follow only
 * links into the app's assets, and hands every other link to another app through an ACTION_VIEW
 * intent.
 */
package com.tornelix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The help pages, bundled as HTML assets, in one page; links outside the assets open in another
 * app.
 */
public class HelpFragment extends TrackedFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setBackgroundColor(getResources().getColor(R.color.primary));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load asset pages itself, so links between help
                // pages stay inside this view.
                if (url.startsWith("file:///android_asset")) {
                    return false;
                }
                // Returning true tells the WebView the URL was handled here, so it does not load
                // the outside page itself.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        // The tablet index is loaded on every device, whatever its screen size.
        webView.loadUrl("file:///android_asset/help/index-tablet.html");
        return webView;
    }
}
