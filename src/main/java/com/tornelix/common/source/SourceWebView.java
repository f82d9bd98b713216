/*
 * Wraps a JavaScript-enabled WebView, a progress indicator and an error panel, all inflated from
 * one layout into this RelativeLayout. Callers drive the display through setLoading and showError,
 * which only change visibility. The retry button calls retryConnection, which hides the error,
 * shows progress and reloads the current page.
 */
package com.tornelix.common.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tornelix.common.R;

/**
 * Simple WebView with sources
 */
public class SourceWebView extends RelativeLayout {

  /*
   * Views
   */
  WebView webview;
  RelativeLayout error;
  ProgressBar loading;
  Button retry;

  public SourceWebView(Context context) {
    this(context, null);
  }

  public SourceWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressLint("SetJavaScriptEnabled")
  public SourceWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Attaches the inflated children directly to this view, so the findViewById lookups below find
    // them.
    LayoutInflater.from(context).inflate(R.layout.swv__source_web_view, this, true);

    loading = (ProgressBar)findViewById(R.id.swv__loading);
    error = (RelativeLayout)findViewById(R.id.swv__error);
    webview = (WebView)findViewById(R.id.swv__webview);
    retry = (Button)findViewById(R.id.swv__error_button_retry);

    retry.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        retryConnection();
      }
    });

    WebSettings settings = webview.getSettings();
    settings.setJavaScriptEnabled(true);

    // The error panel starts hidden whatever the layout declares.
    error.setVisibility(GONE);
  }

  /**
   * Retry loading the URL
   */
  private void retryConnection() {
    showError(false);
    setLoading(true);
    webview.reload();
  }

  public WebView getWebview() {
    return webview;
  }

  public void setLoading(boolean loading) {
    this.loading.setVisibility(loading ? VISIBLE : GONE);
    // INVISIBLE rather than GONE keeps the WebView's place in the layout while progress is shown.
    this.webview.setVisibility(loading ? INVISIBLE : VISIBLE);
  }

  public void showError(boolean show) {
    // Only showing the error hides progress; showError(false) leaves the progress indicator as it
    // is.
    if (show) {
      loading.setVisibility(GONE);
    }
    webview.setVisibility(show ? INVISIBLE : VISIBLE);
    error.setVisibility(show ? VISIBLE : GONE);
  }

}
