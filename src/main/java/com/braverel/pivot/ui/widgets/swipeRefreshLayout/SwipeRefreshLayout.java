package com.braverel.pivot.ui.widgets.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout: the support SwipeRefreshLayout, with its own listener type so
 * that screens and widgets of the app share one.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
