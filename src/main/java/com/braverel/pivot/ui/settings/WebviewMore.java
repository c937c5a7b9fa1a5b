/*
 * In-app browser that loads the URL and title passed as intent extras into a WebView built in
 * code. Links open in the same view, and a progress dialog stays up until a page finishes.
 * Host-lookup errors and SSL errors raise dialogs. MyWebChromeClient covers the window with a
 * black holder while page content, such as video, asks for a custom full-screen view.
 */
package com.braverel.pivot.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.braverel.pivot.R;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

public class WebviewMore extends BaseActivity {

    public static final String WEB_VIEW_INTENT_KEY_URL = "com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_URL";
    public static final String WEB_VIEW_INTENT_KEY_TITLE = "com.braverel.pivot.ui.settings.WEB_VIEW_INTENT_KEY_TITLE";

    String mUrl;

    private WebView mWebview;

    private String sTitle;

    private View mCustomView;
    private FullscreenHolder mFullscreenContainer;
    /**
     * Callback for the custom view now on screen. onHideCustomView calls it to tell the WebView
     * the view is gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCollback;

    private MyWebChromeClient mWebChromeClient;

    /**
     * Shows at most one custom view at a time. A second request is refused at once by reporting it
     * as hidden.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The holder is added to the decor view so it covers the whole window.
            FrameLayout parentView = (FrameLayout) getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(getApplicationContext());
            mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
            parentView.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            mCustomView = view;
            mCustomViewCollback = callback;
        }

        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            }

            ((FrameLayout) getWindow().getDecorView()).removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCollback.onCustomViewHidden();
        }
    }

    /**
     * Black backdrop for custom views. onTouchEvent returns true so touches that reach it are
     * consumed rather than passed on.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void loadPageContent() {
        mWebview = new WebView(this);
        mWebview.setPadding(10, 10, 10, 10);

        mWebview.loadUrl(mUrl);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.getSettings().setUseWideViewPort(false);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        // This fixed user agent string is sent with every request from this view.
        mWebview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                OSLog.v("onPageFinished: " + url);
                // Closes the progress dialog shown in onCreate. This runs for every finished page,
                // including pages opened from links.
                dismissDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                OSLog.v("Error Code:" + errorCode);
                // Only a failed host lookup is handled: the server-down alert is shown and the
                // view is blanked with empty HTML. Other errors are only logged.
                if (errorCode == ERROR_HOST_LOOKUP) {
                    showAlertDialog(R.string.alertbox_title_error, R.string.dialog_server_down_text);
                    mWebview.loadDataWithBaseURL("", "<HTML><BODY></BODY></HTML>", "text/html", "utf-8", "");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load waits on the user: the left button proceeds, the right button cancels,
                // and the confirm button does neither.
                showNormalDialog(R.string.alertbox_title_warning,
                        R.string.ssl_certificate_error_prompt,
                        new DialogPresentInterface.DialogButtonClickListener() {
                            @Override
                            public void onClickConfirmButton(DialogInterface dialog, Object obj) {
                            }

                            @Override
                            public void onClickLeftButton(DialogInterface dialog, Object obj) {
                                handler.proceed();
                            }

                            @Override
                            public void onClickRightButton(DialogInterface dialog, Object obj) {
                                handler.cancel();
                            }
                        });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                OSLog.v("shouldOverrideUrlLoading: " + url);
                // Every link is loaded into this same view. Returning true tells the WebView the
                // load was handled here.
                view.clearView();
                view.loadUrl(url);
                return true;
            }
        });
        mWebChromeClient = new MyWebChromeClient();
        mWebview.setWebChromeClient(mWebChromeClient);
        setContentView(mWebview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sTitle = getIntent().getStringExtra(WEB_VIEW_INTENT_KEY_TITLE);
        mUrl = getIntent().getStringExtra(WEB_VIEW_INTENT_KEY_URL);
        OSLog.v("webview url : " + mUrl);

        // Without a network the WebView is never created, so only the alert appears and no content
        // view is set. An exception during setup shows the server-down alert instead.
        if (Config.isNetworkAvailable(this)) {
            this.showProgressDialog(null);
            try {
                loadPageContent();
            } catch (Exception e) {
                e.printStackTrace();
                showAlertDialog(R.string.alertbox_title_error, R.string.dialog_server_down_text);
            }
        } else {
            showAlertDialog(R.string.alertbox_title_error, R.string.dialog_no_network_text);
        }
        setTitle(sTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected boolean logFlurryEvent() {
        return true;
    }


}
