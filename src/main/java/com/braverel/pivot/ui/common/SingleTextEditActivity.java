package com.braverel.pivot.ui.common;

import android.support.v4.app.Fragment;

/**
 * Hosts SingleTextEditFragment: edits one text, with the window, title and result handling of ListSelectActivity.
 */
public class SingleTextEditActivity extends ListSelectActivity {

    @Override
    protected Fragment createFragment() {
        return new SingleTextEditFragment();
    }
}
