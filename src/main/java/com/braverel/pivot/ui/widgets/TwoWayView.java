/*
 * Mirrors a ListAdapter into a horizontal LinearLayout inside a scroll view. Each rebuild passes
 * the child at the same index to getView as its convertView and swaps it only when a different
 * view comes back. The observer registered with the adapter reruns the rebuild on every change or
 * invalidation.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of an adapter's views (for short lists such as attachment
 * thumbnails); the row is rebuilt whenever the adapter's data change.
 */
public class TwoWayView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private ListAdapter mAdapter;
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Wrap-content width lets the row grow past the screen so that it can scroll.
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so that its changes no longer rebuild this row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    private void populate() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
            View view = mAdapter.getView(i, old, mContainer);
            if (view != old) {
                if (old != null) {
                    mContainer.removeViewAt(i);
                }
                mContainer.addView(view, i);
            }
        }
        // Drops children past the adapter's count; with 5 children and a count of 3, index 3 is
        // removed twice. A null adapter empties the row.
        while (mContainer.getChildCount() > count) {
            mContainer.removeViewAt(count);
        }
    }
}
