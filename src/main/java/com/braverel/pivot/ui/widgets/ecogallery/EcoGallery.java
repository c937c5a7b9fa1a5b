/*
 * Lays out one view per adapter item in a horizontal LinearLayout and keeps a single item
 * selected. Scroll changes pick the item whose center lies nearest the middle, either at once or
 * after the strip has rested. All selection goes through select, which moves the selected state
 * and calls fireSelected. Adapter changes rebuild every item view in populate; the selection is
 * kept while it is still in range, otherwise the first item is chosen.
 */
package com.braverel.pivot.ui.widgets.ecogallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

/**
 * A horizontal strip of items (e.g. thumbnails) where the item in the middle is the selected one:
 * scrolling the strip selects the item that comes to rest in the middle, tapping an item or
 * {@link #setSelection(int)} scrolls it there. The selected item's view is set selected.
 */
public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter> implements View.OnClickListener {

    /** Layout params for item views (width and height in pixels). */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Each scroll change reposts the settle check, so with fling callbacks off, selection happens
     * only after 100 ms pass with no scroll change.
     */
    private static final long SETTLE_DELAY_MS = 100;

    private LinearLayout mContainer;
    private SpinnerAdapter mAdapter;
    /**
     * -1 means no item is selected, which holds while the adapter is empty or unset.
     */
    private int mSelectedPosition = -1;
    private boolean mCallbackDuringFling = true;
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
    private Runnable mSelectCentered = new Runnable() {
        @Override
        public void run() {
            selectCenteredItem();
        }
    };

    public EcoGallery(Context context) {
        this(context, null);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mSelectedPosition = -1;
        populate();
    }

    /** Whether selection is reported while the strip is still moving, or only once it rests. */
    public void setCallbackDuringFling(boolean callbackDuringFling) {
        mCallbackDuringFling = callbackDuringFling;
    }

    public void setSelection(int position) {
        // Checked against the laid-out children, so a call before populate, or with an index out
        // of range, does nothing.
        if (position < 0 || position >= mContainer.getChildCount()) {
            return;
        }
        select(position);
        smoothScrollTo(getScrollXToCenter(position), 0);
    }

    private int getScrollXToCenter(int position) {
        View child = mContainer.getChildAt(position);
        // Gives the scrollX that puts the child's center at the view's center. For example, in a
        // view 400 wide, a child with left 600 and width 100 gives 650 - 200 = 450.
        return child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
    }

    private void populate() {
        // Every item view is rebuilt with convertView null, so nothing is recycled between
        // populates.
        mContainer.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = mAdapter.getView(i, null, mContainer);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            LinearLayout.LayoutParams itemParams = params == null
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(params.width, params.height);
            itemParams.gravity = android.view.Gravity.CENTER_VERTICAL;
            view.setOnClickListener(this);
            mContainer.addView(view, itemParams);
        }
        // A shrinking adapter can leave the old position past the end; the selection is then
        // dropped and falls back to item 0.
        if (mSelectedPosition >= count) {
            mSelectedPosition = -1;
        }
        // select(0) reports the selection to listeners. A kept selection only marks the new view,
        // without firing again.
        if (mSelectedPosition < 0 && count > 0) {
            select(0);
        } else if (mSelectedPosition >= 0) {
            mContainer.getChildAt(mSelectedPosition).setSelected(true);
        }
    }

    private void select(int position) {
        // Selecting the already selected position returns early, so repeated scroll changes over
        // one item fire only once.
        if (position == mSelectedPosition) {
            return;
        }
        if (mSelectedPosition >= 0 && mSelectedPosition < mContainer.getChildCount()) {
            mContainer.getChildAt(mSelectedPosition).setSelected(false);
        }
        mSelectedPosition = position;
        View view = mContainer.getChildAt(position);
        view.setSelected(true);
        fireSelected(view, position);
    }

    private void selectCenteredItem() {
        int center = getScrollX() + getWidth() / 2;
        int nearest = -1;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            // Distance from the child's center to the visible middle; ties keep the earlier item
            // because the comparison is strict.
            int distance = Math.abs(child.getLeft() + child.getWidth() / 2 - center);
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        if (nearest >= 0) {
            select(nearest);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half a view of room at both ends, so the first and the last item can reach the middle.
        mContainer.setPadding(w / 2, 0, w / 2, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on a changed layout, and without animation. For example, the first layout after
        // populate centers the selected item at once.
        if (changed && mSelectedPosition >= 0) {
            scrollTo(getScrollXToCenter(mSelectedPosition), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Cancels any pending settle check so that only the latest scroll position counts.
        removeCallbacks(mSelectCentered);
        if (mCallbackDuringFling) {
            selectCenteredItem();
        } else {
            postDelayed(mSelectCentered, SETTLE_DELAY_MS);
        }
    }

    @Override
    public void onClick(View v) {
        // indexOfChild gives -1 for a view not in the strip, which setSelection ignores.
        setSelection(mContainer.indexOfChild(v));
    }
}
