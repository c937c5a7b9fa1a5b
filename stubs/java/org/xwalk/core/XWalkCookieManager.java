// Stand-in for Crosswalk (an embedded web runtime), over Android's WebView: the cookie store the
// web views share.
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {

    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager.setAcceptFileSchemeCookies(accept);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }
}
