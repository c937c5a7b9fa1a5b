package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A thin divider (the theme's list divider) between the rows of a RecyclerView.
 */
public class SimpleDividerItemDecoration extends DividerItemDecoration {

    /**
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL, as the list's layout
     */
    public SimpleDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
