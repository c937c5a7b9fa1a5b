package com.braverel.pivot.ui.arc.listener;

import android.view.View;

/**
 * Interface for events associated with the RecyclerView.
 */
public interface RecyclerViewItemLongClickListener {
    /**
     * Called when recycler view item has a long press event.
     *
     * @param view     Specific View for an item.
     * @param position The position of the recycler view item.
     */
    void onItemLongClick(View view, int position);
}
