/*
 * Shows the privacy policy in a full-screen WebView loaded from the URL in Config. A progress
 * dialog shows from creation until a page finishes loading.
 */
package com.braverel.pivot.ui.settings;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braverel.pivot.R;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.ui.BaseActivity;

public class GDPRActivity extends BaseActivity{

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    showProgressDialog(null);
    setTitle(R.string.privacy_policy);
    final WebView webview = new WebView(this);
    webview.setPadding(5, 5, 5, 5);
    webview.loadUrl(Config.WebService.getGDPRUrl());
    webview.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        // Runs at the end of each page load, including links followed inside the view.
        dismissDialog();
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Loads links in this same WebView. Returning true marks the navigation as handled here.
        view.loadUrl(url);
        return true;
      }
    });
    setContentView(webview);

  }
}
