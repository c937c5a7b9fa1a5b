/*
 * Keeps two matrices: a base one that fits the drawable centred in the view, and a working one
 * changed by pinch, double-tap and drag gestures. mScale tracks the zoom relative to that fit.
 * Every change goes through applyMatrix, which shifts the image to stay centred while smaller than
 * the view and to leave no edge gap once larger. Replacing the drawable or resizing the view
 * resets everything to the fit.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView for viewing one picture: the image fits the view, can be zoomed with two fingers
 * (up to 4x) and moved while zoomed; a double tap zooms to 2x or back to fit.
 */
public class GalleryImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix mBaseMatrix = new Matrix();
    private Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the base fit. zoom clamps it between 1 and MAX_SCALE, and resetMatrix sets
     * it back to 1.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public GalleryImageView(Context context) {
        this(context, null);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by the detector's step factor, so successive steps
                // compound.
                zoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooms to 2x at the tap point, or back to 1x when already zoomed in.
                zoom(mScale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        if (mBaseMatrix == null) {
            // Called by ImageView's constructor, before the fields are set.
            return;
        }
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        // With no sized drawable or no laid-out view, the base matrix stays the identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        mMatrix.set(mBaseMatrix);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    private void zoom(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // Posts only the ratio to the current scale. For example, going from 1.5 to 3 posts a 2x
        // scale about the focus point. Clamping first makes a pinch past 4x stop at 4.
        mMatrix.postScale(scale / mScale, scale / mScale, focusX, focusY);
        mScale = scale;
        applyMatrix();
    }

    /** Keeps the image over the view: centred while smaller than it, else with no gap at an edge. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(limit(rect.left, rect.right, getWidth()), limit(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float limit(float start, float end, float size) {
        if (end - start <= size) {
            // For example, an image spanning 100 to 300 in a 400 view gets (400 - 200) / 2 - 100 =
            // 0 and stays put, while one spanning 0 to 200 gets a shift of 100.
            return (size - (end - start)) / 2 - start;
        }
        // Once the image is larger than the view, a gap at the start is closed by shifting back
        // and a gap at the end by shifting forward.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Drag and double tap are ignored while a pinch is in progress, so the two detectors do
        // not fight over the matrix.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consumes the touch, so both detectors receive the whole gesture sequence.
        return true;
    }
}
