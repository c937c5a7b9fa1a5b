package com.braverel.pivot;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's TabHost: Robolectric's built-in shadow looks the tab widget up in the activity, which
 * fails while a fragment builds its view; a device returns the widget the host was set up with.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends org.robolectric.shadows.ShadowViewGroup {
    @RealObject
    private TabHost realTabHost;

    @Implementation
    protected TabWidget getTabWidget() {
        return org.robolectric.util.ReflectionHelpers.getField(realTabHost, "mTabWidget");
    }
}
