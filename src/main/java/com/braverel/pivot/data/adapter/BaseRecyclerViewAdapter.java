package com.braverel.pivot.data.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView adapter whose rows are the subclass's items plus an optional footer view as the last
 * row. Item rows have view type 0 and the footer has view type 1.
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnRecyclerViewItemClickListener {
        void OnRecyclerViewItemClick(RecyclerView.ViewHolder holder, View view, int position, Object data);
    }

    protected static final int ITEM_VIEW_TYPE_FOOTER = 1;

    protected boolean hasFooterView = false;
    protected View mFooterView;
    protected OnRecyclerViewItemClickListener mItemClickListener;

    /** The number of item rows, without the footer. */
    public abstract int getItemViewCount();

    @Override
    public int getItemCount() {
        return getItemViewCount() + (hasFooterView ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return (hasFooterView && position == getItemViewCount()) ? ITEM_VIEW_TYPE_FOOTER : 0;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void addFooterView(View footerView) {
        if (hasFooterView) {
            return;
        }
        mFooterView = footerView;
        hasFooterView = true;
        notifyItemInserted(getItemViewCount());
    }

    public void removeFooterView() {
        if (!hasFooterView) {
            return;
        }
        hasFooterView = false;
        mFooterView = null;
        notifyItemRemoved(getItemViewCount());
    }
}
