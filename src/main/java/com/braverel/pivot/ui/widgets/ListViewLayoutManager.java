/*
 * Adapts LoadMoreRefreshLayout to a ListView. The end of the list is found by asking whether it
 * can still scroll down, and the loading footer is one inflated view that is reused each time it
 * is shown.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.braverel.pivot.R;

/**
 * Lets a {@link LoadMoreRefreshLayout} watch the ListView inside it; the loading footer is added
 * to the list as a footer view.
 */
public class ListViewLayoutManager implements LoadMoreRefreshLayout.LayoutManager {

    private Context mContext;
    private View mFooterView;

    public ListViewLayoutManager(Context context) {
        mContext = context;
    }

    @Override
    public boolean isList(View view) {
        return view instanceof ListView;
    }

    @Override
    public boolean isLastItemVisible(View list) {
        ListView listView = (ListView) list;
        // getCount includes header and footer views, so a list holding only headers still counts
        // as non-empty.
        return listView.getCount() > 0 && !listView.canScrollVertically(1);
    }

    @Override
    public int getFirstVisiblePosition(View list) {
        return ((ListView) list).getFirstVisiblePosition();
    }

    @Override
    public void setLoadingFooterVisible(View list, boolean visible) {
        ListView listView = (ListView) list;
        if (visible) {
            if (mFooterView == null) {
                mFooterView = LayoutInflater.from(mContext).inflate(R.layout.widget_load_more_footer, listView, false);
            }
            // The footer is added as not selectable; setLoadingMore calls this only when the state
            // changes, so the footer is not added twice in a row.
            listView.addFooterView(mFooterView, null, false);
            // Jumps to the last position so the new footer comes into view.
            listView.setSelection(listView.getCount() - 1);
        } else if (mFooterView != null) {
            listView.removeFooterView(mFooterView);
        }
    }
}
