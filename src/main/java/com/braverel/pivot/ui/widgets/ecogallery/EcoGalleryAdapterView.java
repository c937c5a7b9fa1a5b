/*
 * Keeps one item-selected listener and turns a position into the matching callback. In
 * fireSelected, a negative position reports nothing selected, and any other position passes that
 * position with its adapter id, so subclasses supply getAdapter and call fireSelected to report a
 * selection.
 */
package com.braverel.pivot.ui.widgets.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of the gallery views: a horizontally scrolling view over an adapter with one selected
 * position, reported to an {@link OnItemSelectedListener}.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    public EcoGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    protected void fireSelected(View view, int position) {
        if (mOnItemSelectedListener == null) {
            return;
        }
        // A negative position means no selection. Any position from zero up reads its id from
        // getAdapter(), which must then be non-null.
        if (position < 0) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            mOnItemSelectedListener.onItemSelected(this, view, position, getAdapter().getItemId(position));
        }
    }
}
