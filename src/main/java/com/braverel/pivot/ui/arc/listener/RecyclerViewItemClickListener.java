package com.braverel.pivot.ui.arc.listener;

import android.view.View;

/**
 * Interface for events associated with the RecyclerView.
 */
public interface RecyclerViewItemClickListener {
    /**
     * Called when recycler view item has a click event.
     *
     * @param view     Specific View for an item.
     * @param position The position of the recycler view item.
     */
    void onItemClick(View view, int position);
}
