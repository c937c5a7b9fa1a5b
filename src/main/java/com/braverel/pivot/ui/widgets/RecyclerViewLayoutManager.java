package com.braverel.pivot.ui.widgets;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.braverel.pivot.R;
import com.braverel.pivot.data.adapter.BaseRecyclerViewAdapter;

/**
 * Lets a {@link LoadMoreRefreshLayout} watch the RecyclerView inside it; the loading footer is
 * shown as the footer row of a {@link BaseRecyclerViewAdapter}.
 */
public class RecyclerViewLayoutManager implements LoadMoreRefreshLayout.LayoutManager {

    private Activity mActivity;

    public RecyclerViewLayoutManager(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean isList(View view) {
        return view instanceof RecyclerView;
    }

    @Override
    public boolean isLastItemVisible(View list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter != null && adapter.getItemCount() > 0 && !list.canScrollVertically(1);
    }

    @Override
    public int getFirstVisiblePosition(View list) {
        RecyclerView recyclerView = (RecyclerView) list;
        if (recyclerView.getChildCount() == 0) {
            return 0;
        }
        return recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
    }

    @Override
    public void setLoadingFooterVisible(View list, boolean visible) {
        RecyclerView recyclerView = (RecyclerView) list;
        if (!(recyclerView.getAdapter() instanceof BaseRecyclerViewAdapter)) {
            return;
        }
        BaseRecyclerViewAdapter<?> adapter = (BaseRecyclerViewAdapter<?>) recyclerView.getAdapter();
        if (visible) {
            // A new footer each time: the last one may still be attached while it animates out.
            adapter.addFooterView(LayoutInflater.from(mActivity).inflate(R.layout.widget_load_more_footer, recyclerView, false));
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } else {
            adapter.removeFooterView();
        }
    }
}
