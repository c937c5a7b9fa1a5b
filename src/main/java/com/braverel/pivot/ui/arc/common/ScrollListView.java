/*
 * A ListView that ignores the height it is offered and measures with an AT_MOST bound near the
 * largest MeasureSpec size. As a result it grows to fit every row instead of scrolling within a
 * fixed height.
 */
package com.braverel.pivot.ui.arc.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {

    public ScrollListView(Context context) {
        this(context, null);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * A MeasureSpec keeps its mode in the top two bits, so the size must fit in the lower 30;
     * shifting right by 2 keeps it there. The width spec passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Largest size that fits in a MeasureSpec, so the list shows all its rows
        heightMeasureSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2 , MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
