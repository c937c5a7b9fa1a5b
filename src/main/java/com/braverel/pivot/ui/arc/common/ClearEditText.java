package com.braverel.pivot.ui.arc.common;

import android.content.Context;
import android.util.AttributeSet;

import com.braverel.pivot.ui.widgets.ClearableEditText;

/**
 * The ARC screens' EditText with a clear button; the same widget as {@link ClearableEditText}.
 */
public class ClearEditText extends ClearableEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
