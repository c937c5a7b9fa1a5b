/*
 * Clips all image drawing to a circle centred in the view, with a radius of half the shorter side.
 * The path is rebuilt on each size change and applied around the normal ImageView drawing.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its image cut to the largest circle that fits the view (for avatars).
 */
public class CircleImageView extends AppCompatImageView {

    private Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // For example, a 200 by 100 view gets a circle at (100, 50) with radius 50, so a wide
        // image is trimmed on the left and right.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore confine the clip to the image drawing, leaving later drawing on this
        // canvas unclipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
