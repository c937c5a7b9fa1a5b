/*
 * Full-screen Crosswalk web view that opens a report page using a session cookie passed in the
 * intent. Nothing is shown until the runtime calls onXWalkReady. That method clears every stored
 * cookie, sets the given cookie for the given URL, loads that URL into a new view, and makes the
 * view the content.
 */
package com.braverel.pivot.ui.appDiagnose;

import android.os.Build;
import android.view.KeyEvent;
import android.widget.Toast;

import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class LoadSpotFireActivity extends XWalkActivity {
    private XWalkView xWalkView;

    @Override
    public void onBackPressed() {
        // Finishes the activity, then lets the default back handling run.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is created only after onXWalkReady passes its checks, so it can still be null
        // here.
        if (xWalkView != null) {
            xWalkView.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: the activity finishes and false is returned without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onXWalkReady() {
        // Check for Android 4.2 or newer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) return;

        // isDestroyed itself needs API 17, so the version check must come first. This check then
        // stops setup if the activity has already gone.
        if (isDestroyed()) return;

        final String sync_sso_cookie = getIntent().getStringExtra("sync_sso_cookie");
        final String sync_sso_URL = getIntent().getStringExtra("sync_sso_URL");

        XWalkCookieManager mCookieManager = new XWalkCookieManager();
        // Removing all cookies first means no cookie from an earlier session remains alongside the
        // passed one.
        mCookieManager.removeAllCookie();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setAcceptFileSchemeCookies(true);
        // "sync_sso_URL" is read from the intent; both callers put the cookie and the URL.
        mCookieManager.setCookie(sync_sso_URL, sync_sso_cookie);

        xWalkView = new XWalkView(this);
        xWalkView.setResourceClient(new SSlClient(xWalkView));
        xWalkView.load(sync_sso_URL, null);

        setContentView(xWalkView);

        Toast.makeText(this, "Loading…", Toast.LENGTH_LONG).show();
    }

    /**
     * Adds no overrides, so resource loading keeps the default XWalkResourceClient behavior.
     */
    class SSlClient extends XWalkResourceClient {
        public SSlClient(XWalkView xWalkView) {
            super(xWalkView);
        }
    }
}
