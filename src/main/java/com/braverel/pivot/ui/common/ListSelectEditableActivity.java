package com.braverel.pivot.ui.common;

import android.support.v4.app.Fragment;

/**
 * Hosts ListSelectEditableFragment: a text that can be typed or picked from a list, with the window, title
 * and result handling of ListSelectActivity.
 */
public class ListSelectEditableActivity extends ListSelectActivity {

    @Override
    protected Fragment createFragment() {
        return new ListSelectEditableFragment();
    }
}
