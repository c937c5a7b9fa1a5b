/*
 * A RelativeLayout that forces itself square: it takes its width from the parent's spec and then
 * measures its children as if the height were exactly that width too.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareItemLayout extends RelativeLayout {

	public SquareItemLayout(Context context) {
		super(context);
	}
	
	public SquareItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a minimum of 0, getDefaultSize gives the spec's size for EXACTLY or AT_MOST and 0
		// for UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		int childWidthSize = getMeasuredWidth();

		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);

		// Passing the width spec as the height spec too makes the result square, so a 300px width
		// gives 300 by 300 whatever height was offered.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
