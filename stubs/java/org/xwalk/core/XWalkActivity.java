// Stand-in for Crosswalk (an embedded web runtime), over Android's WebView: the runtime needs no
// set-up here, so onXWalkReady() is called right after the activity is created.
package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public abstract class XWalkActivity extends Activity {

    protected abstract void onXWalkReady();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                onXWalkReady();
            }
        });
    }
}
