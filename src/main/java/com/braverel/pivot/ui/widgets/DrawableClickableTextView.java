package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A TextView whose right compound drawable (e.g. a remove icon) reports taps to an
 * {@link OnDrawableClickListener}.
 */
public class DrawableClickableTextView extends AppCompatTextView {

    public interface OnDrawableClickListener {
        void onClickDrawable(DrawableClickableTextView textView);
    }

    private OnDrawableClickListener mOnDrawableClickListener;

    public DrawableClickableTextView(Context context) {
        super(context);
    }

    public DrawableClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableClickListener(OnDrawableClickListener listener) {
        mOnDrawableClickListener = listener;
    }

    private boolean isOnRightDrawable(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        return right != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnDrawableClickListener != null && isOnRightDrawable(event)) {
            // Take the whole gesture, so the row under the text does not see it as a click.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mOnDrawableClickListener.onClickDrawable(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
