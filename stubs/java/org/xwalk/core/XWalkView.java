// Stand-in for Crosswalk (an embedded web runtime), over Android's WebView: the view that shows
// web pages, with JavaScript and DOM storage on as in Crosswalk.
package org.xwalk.core;

import android.content.Context;
import android.webkit.WebView;

public class XWalkView extends WebView {

    public XWalkView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setResourceClient(XWalkResourceClient client) {
        setWebViewClient(client);
    }

    /**
     * Loads the url, or shows the given content with the url as its base when content is given.
     */
    public void load(String url, String content) {
        if (content != null) {
            loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
        } else if (url != null) {
            loadUrl(url);
        }
    }

    public void onDestroy() {
        destroy();
    }
}
