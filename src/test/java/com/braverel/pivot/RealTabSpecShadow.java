package com.braverel.pivot;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The host's TabSpec: replaces Robolectric's built-in shadow so the real indicator reaches TabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
