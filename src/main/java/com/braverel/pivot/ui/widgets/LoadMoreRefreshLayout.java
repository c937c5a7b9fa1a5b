package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout around a list that also loads more: pulling the list up while its last row
 * is shown calls the {@link OnLoadMoreListener} and shows a loading footer until
 * {@link #setLoadingMore(boolean) setLoadingMore(false)}. The list (a ListView or RecyclerView
 * anywhere inside this layout) is watched through the {@link LayoutManager} set.
 */
public class LoadMoreRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Lets the layout watch one kind of list: {@link ListViewLayoutManager} or
     * {@link RecyclerViewLayoutManager}.
     */
    public interface LayoutManager {
        /** True for a list of that kind. */
        boolean isList(View view);

        /** True when the list has rows and its last row is fully shown. */
        boolean isLastItemVisible(View list);

        int getFirstVisiblePosition(View list);

        void setLoadingFooterVisible(View list, boolean visible);
    }

    private LayoutManager mLayoutManager;
    private View mList;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore = false;
    private boolean mNeedLoadMore = true;
    private int mTouchSlop;
    private float mDownY;

    public LoadMoreRefreshLayout(Context context) {
        this(context, null);
    }

    public LoadMoreRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mList = null;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Turns pull-to-refresh on or off; loading more is not affected. */
    public void setNeedRefresh(boolean needRefresh) {
        setEnabled(needRefresh);
    }

    public void setNeedLoadMore(boolean needLoadMore) {
        mNeedLoadMore = needLoadMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        if (mIsLoadingMore == loadingMore) {
            return;
        }
        mIsLoadingMore = loadingMore;
        View list = getList();
        if (list != null) {
            mLayoutManager.setLoadingFooterVisible(list, loadingMore);
        }
    }

    public int getFirstVisiblePosition() {
        View list = getList();
        return list == null ? 0 : mLayoutManager.getFirstVisiblePosition(list);
    }

    private View getList() {
        if (mList == null && mLayoutManager != null) {
            mList = findList(this);
        }
        return mList;
    }

    /** Returns the first list of the layout manager's kind under root, or null. */
    private View findList(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (mLayoutManager.isList(child)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View list = findList((ViewGroup) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public boolean canChildScrollUp() {
        // The list may sit inside a wrapper (e.g. with an empty view), so ask the list itself.
        View list = getList();
        return list != null ? list.canScrollVertically(-1) : super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (mDownY - ev.getY() > mTouchSlop && canLoadMore()) {
                    setLoadingMore(true);
                    mOnLoadMoreListener.onLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        // A running refresh does not block it: the listener decides which of the two goes on.
        if (!mNeedLoadMore || mIsLoadingMore || mOnLoadMoreListener == null) {
            return false;
        }
        View list = getList();
        return list != null && mLayoutManager.isLastItemVisible(list);
    }
}
