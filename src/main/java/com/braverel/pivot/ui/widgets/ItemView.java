/*
 * Builds a settings-style row by inflating a fixed layout into itself and keeping references to
 * its parts, which the setters then change directly. Empty content and helper strings hide their
 * views, so a row can shrink to its title alone. The overridden setOrientation switches the inner
 * title/content arrangement rather than the row itself. It also has to cope with being called by
 * the LinearLayout constructor before the inner views exist. The check box and the arrow are kept
 * apart through mIsCheckable, which activeEditMode consults.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;

/**
 * One labelled row: a title and its content, beside each other (horizontal) or the content below
 * the title (vertical), with an optional helper text, extra content views, a check box (checkable
 * rows) or an arrow (rows that open an editor, see {@link #activeEditMode()}).
 */
public class ItemView extends LinearLayout {

    private LinearLayout mTextContainer;
    private LinearLayout mContentContainer;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mHelperView;
    private CheckBox mCheckBox;
    private View mArrowView;
    /**
     * Remembered so that activeEditMode keeps the arrow hidden on checkable rows.
     */
    private boolean mIsCheckable;
    // Set when LinearLayout's constructor applies android:orientation before the views exist.
    private int mPendingOrientation;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass directly, since the override would only store the value at this
        // point; the row's own axis stays horizontal whatever android:orientation says.
        super.setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dip2px(48));
        // Default padding is used only when the XML or style gave none, so any padding that was
        // given wins.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(dip2px(16), dip2px(8), dip2px(16), dip2px(8));
        }

        LayoutInflater.from(context).inflate(R.layout.widget_item_view, this, true);
        mTextContainer = (LinearLayout) findViewById(R.id.widget_item_view_text_container);
        mContentContainer = (LinearLayout) findViewById(R.id.widget_item_view_content_container);
        mTitleView = (TextView) findViewById(R.id.widget_item_view_title);
        mContentView = (TextView) findViewById(R.id.widget_item_view_content);
        mHelperView = (TextView) findViewById(R.id.widget_item_view_helper);
        mCheckBox = (CheckBox) findViewById(R.id.widget_item_view_check);
        mArrowView = findViewById(R.id.widget_item_view_arrow);

        // Applies the orientation stored during the superclass constructor; without the attribute
        // the field is still 0, which is HORIZONTAL.
        setOrientation(mPendingOrientation);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            setTitle(a.getText(R.styleable.ItemView_title));
            setContent(a.getString(R.styleable.ItemView_content));
            setCheckable(a.getBoolean(R.styleable.ItemView_checkable, false));
            a.recycle();
        } else {
            // Without attributes the content view starts hidden until setContent gets non-empty
            // text.
            setContent(null);
        }
    }

    /**
     * The cast truncates toward zero: 16 dp at density 1.5 gives 24 px, and 48 dp at density 1.75
     * gives 84 px.
     */
    private int dip2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * {@link LinearLayout#HORIZONTAL} puts the content right of the title, {@link LinearLayout#VERTICAL}
     * below it. The row itself stays horizontal.
     */
    @Override
    public void setOrientation(int orientation) {
        // True only while LinearLayout's constructor runs, before the inflate has filled the
        // fields.
        if (mTextContainer == null) {
            mPendingOrientation = orientation;
            return;
        }
        mTextContainer.setOrientation(orientation);
        // The cast expects the content container to sit inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentContainer.getLayoutParams();
        if (orientation == VERTICAL) {
            params.width = LayoutParams.MATCH_PARENT;
            params.weight = 0;
            mContentView.setGravity(Gravity.START);
        } else {
            // Width 0 with weight 1 lets the content take all the width the title leaves, and END
            // gravity pushes its text to the right edge.
            params.width = 0;
            params.weight = 1;
            mContentView.setGravity(Gravity.END);
        }
        mContentContainer.setLayoutParams(params);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setContent(String content) {
        mContentView.setText(content);
        mContentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
    }

    public void setHelperDescription(String description) {
        mHelperView.setText(description);
        mHelperView.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    /** @param size in pixels */
    public void setTitleSize(float size) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleSize(int unit, float size) {
        mTitleView.setTextSize(unit, size);
    }

    /** @param size in pixels */
    public void setContentSize(float size) {
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setContentSize(int unit, float size) {
        mContentView.setTextSize(unit, size);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setContentColor(int color) {
        mContentView.setTextColor(color);
    }

    /** A click on the content text alone; null makes the content part of the row again. */
    public void setOnContentClickListener(View.OnClickListener listener) {
        mContentView.setOnClickListener(listener);
        // setOnClickListener(null) leaves the view clickable, so this line resets it and touches
        // reach the row again.
        mContentView.setClickable(listener != null);
    }

    public void setCheckable(boolean checkable) {
        mIsCheckable = checkable;
        mCheckBox.setVisibility(checkable ? VISIBLE : GONE);
        if (checkable) {
            // Clearing checkable does not bring the arrow back; only activeEditMode shows it.
            mArrowView.setVisibility(GONE);
        }
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckBox.setOnCheckedChangeListener(listener);
    }

    /** Shows the arrow that tells the row opens an editor (not on checkable rows). */
    public void activeEditMode() {
        mArrowView.setVisibility(mIsCheckable ? GONE : VISIBLE);
    }

    public void inactiveEditMode() {
        mArrowView.setVisibility(GONE);
    }

    /** Adds a view below the content text. */
    public void addCustomContentView(View view) {
        mContentContainer.addView(view);
    }

    public void clearCustomContentView() {
        // Walks from the end so that removing a child does not shift the ones still to be checked;
        // the content and helper text views are kept.
        for (int i = mContentContainer.getChildCount() - 1; i >= 0; i--) {
            View child = mContentContainer.getChildAt(i);
            if (child != mContentView && child != mHelperView) {
                mContentContainer.removeViewAt(i);
            }
        }
    }
}
