/*
 * Draws a grey bar whose green fill rises from the bottom, with the rounded percentage written
 * just above the top of the fill. setData turns the values into fractions of the maximum and
 * animates mPercent from the old fraction to the new one, redrawing on each frame. onDraw clamps
 * the fraction and maps it onto the padded height left below the label.
 */
package com.braverel.pivot.ui.common.RFID.verticalpercentView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A vertical bar filled from the bottom to a percentage, with the percentage written above the
 * fill; {@link #setData(int, int, int)} animates the fill from the old to the new value.
 */
public class VerticalPercentView extends View {

    private Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fraction of a full bar, written only by the animator. It can fall outside 0 to 1 when a
     * value exceeds max, so onDraw clamps it.
     */
    private float mPercent;
    /**
     * Kept so that a new setData call cancels the running animation before that animation can keep
     * overwriting mPercent.
     */
    private ValueAnimator mAnimator;

    public VerticalPercentView(Context context) {
        this(context, null);
    }

    public VerticalPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setColor(Color.LTGRAY);
        mFillPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    /**
     * @param oldValue the value the fill starts from
     * @param currentValue the value shown
     * @param max the value of a full bar
     */
    public void setData(int oldValue, int currentValue, int max) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // A max of zero or less draws an empty bar instead of dividing by zero; 30 of 120 gives
        // 0.25.
        float from = max > 0 ? (float) oldValue / max : 0;
        float to = max > 0 ? (float) currentValue / max : 0;
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated fraction and asks for a redraw; onDraw reads only
                // the stored value.
                mPercent = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Leaves one and a half text sizes above the bar so the label still fits when the fill is
        // full.
        float textHeight = mTextPaint.getTextSize() * 1.5f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textHeight;
        float bottom = getHeight() - getPaddingBottom();
        // Out-of-range values draw as an empty or a full bar: 150 of 100 gives 1.5, which is drawn
        // full and labelled "100%".
        float percent = Math.max(0f, Math.min(1f, mPercent));
        // With top 40 and bottom 240, a fraction of 0.25 puts the top of the fill at 190.
        float fillTop = bottom - (bottom - top) * percent;

        canvas.drawRect(left, top, right, bottom, mBarPaint);
        canvas.drawRect(left, fillTop, right, bottom, mFillPaint);
        // The label's baseline sits half a text size above the fill; a fraction of 0.256 is
        // written as "26%".
        canvas.drawText(Math.round(percent * 100) + "%", (left + right) / 2, fillTop - mTextPaint.getTextSize() / 2,
                mTextPaint);
    }
}
