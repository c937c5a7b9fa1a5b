/*
 * Draws a line with one dot per label and each label's text beneath, drawing the selected dot
 * larger and in the accent colour. Dot x positions all come from getDotX, which both onDraw and
 * onTouchEvent use, so touch hit-testing matches what is drawn. A touch picks the nearest dot and
 * goes through setSelection, which stores the index, redraws and calls the listener. setAdapter
 * only clamps the stored selection into the new label range and never notifies.
 */
package com.braverel.pivot.ui.widgets.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar of evenly spaced dots, each labelled below; touching or sliding along the bar selects
 * the nearest dot and reports its position to the {@link AdapterView.OnItemClickListener} (with a
 * null parent), as does {@link #setSelection(int)}.
 */
public class CustomizedSeekBar extends View {

    private List<String> mLabels = new ArrayList<String>();
    private int mSelection;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Base dot radius in pixels (6 dp). The selected dot is drawn at 1.5 times this, and twice it
     * is kept clear at each end of the bar.
     */
    private float mDotRadius;

    public CustomizedSeekBar(Context context) {
        this(context, null);
    }

    public CustomizedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotRadius = dip2px(6);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(dip2px(2));
        mDotPaint.setColor(Color.LTGRAY);
        mSelectedPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    private float dip2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** One dot per label, in order. */
    public void setAdapter(List<String> labels) {
        mLabels = labels == null ? new ArrayList<String>() : labels;
        // Clamps the old selection into 0..size-1. For an empty list, size-1 is -1, so the min
        // gives -1 and the max lifts it to 0.
        mSelection = Math.max(0, Math.min(mSelection, mLabels.size() - 1));
        requestLayout();
        invalidate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setSelection(int position) {
        // Out-of-range indexes, including every index when there are no labels, are ignored with
        // no redraw or callback.
        if (position < 0 || position >= mLabels.size()) {
            return;
        }
        mSelection = position;
        invalidate();
        if (mOnItemClickListener != null) {
            // There is no AdapterView parent, so null is passed, and the position also serves as
            // the id.
            mOnItemClickListener.onItemClick(null, this, position, position);
        }
    }

    private float getDotX(int index) {
        float left = getPaddingLeft() + mDotRadius * 2;
        float right = getWidth() - getPaddingRight() - mDotRadius * 2;
        int count = mLabels.size();
        // Dots are spaced evenly between left and right. For example, with width 480, no padding
        // and radius 12, left is 24 and right is 456, so with 3 labels index 1 lands at 24 +
        // 432*1/2 = 240. A single label sits in the middle.
        return count <= 1 ? (left + right) / 2 : left + (right - left) * index / (count - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height leaves room for the selected dot (3 radii tall, centred 1.5 radii down) and 1.5
        // text sizes for the label. The label's baseline sits 1.2 text sizes below the selected
        // dot's bottom edge.
        int height = (int) (getPaddingTop() + mDotRadius * 3 + mTextPaint.getTextSize() * 1.5f + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mLabels.size();
        if (count == 0) {
            return;
        }
        float y = getPaddingTop() + mDotRadius * 1.5f;
        canvas.drawLine(getDotX(0), y, getDotX(count - 1), y, mLinePaint);
        for (int i = 0; i < count; i++) {
            float x = getDotX(i);
            if (i == mSelection) {
                canvas.drawCircle(x, y, mDotRadius * 1.5f, mSelectedPaint);
            } else {
                canvas.drawCircle(x, y, mDotRadius, mDotPaint);
            }
            canvas.drawText(String.valueOf(mLabels.get(i)), x, y + mDotRadius * 1.5f + mTextPaint.getTextSize() * 1.2f,
                    mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mLabels.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from intercepting the gesture once a press starts here,
                // so sliding moves the selection instead of scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int nearest = 0;
                for (int i = 1; i < mLabels.size(); i++) {
                    // Because the comparison is strict, a touch exactly between two dots keeps the
                    // lower index.
                    if (Math.abs(event.getX() - getDotX(i)) < Math.abs(event.getX() - getDotX(nearest))) {
                        nearest = i;
                    }
                }
                // Only a change of dot calls setSelection, so sliding across one dot fires the
                // listener once rather than on every move event.
                if (nearest != mSelection) {
                    setSelection(nearest);
                }
                return true;
            default:
                // Other actions, such as cancel, are consumed but change nothing.
                return true;
        }
    }
}
