// Stand-in for Crosswalk (an embedded web runtime), over Android's WebView: receives the view's
// resource events; by default pages open inside the view itself.
package org.xwalk.core;

import android.webkit.WebViewClient;

public class XWalkResourceClient extends WebViewClient {

    public XWalkResourceClient(XWalkView view) {
    }
}
