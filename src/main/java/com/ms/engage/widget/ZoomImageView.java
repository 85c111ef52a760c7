/*
 * Drives the image matrix from two parts. baseMatrix fits and centres the drawable and is rebuilt
 * for each new image or size. zoomMatrix holds the user's pinch, double-tap and pan changes.
 * applyMatrix joins the two, then shifts both the zoom and the result, so an image smaller than
 * the view is centred and a larger one leaves no gap at an edge. currentScale tracks the zoom
 * factor and decides whether panning works, what a double tap does, and whether the parent may
 * take touches.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can zoom with two fingers (1x to 4x), pan while zoomed, and reset or zoom
 * in with a double tap. At 1x the image is fitted and centred.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Zoom relative to the fitted size. It is changed only by zoomBy and the resets, which keep it
     * equal to zoomMatrix's scale.
     */
    private float currentScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (currentScale > MIN_SCALE) {
                    // Scroll distances are old minus new, hence the negation. applyMatrix then
                    // pulls the image back if it was dragged past an edge.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // While zoomed, a double tap returns to the fitted view; at 1x it zooms to 2x
                // around the tapped point.
                if (currentScale > MIN_SCALE) {
                    zoomMatrix.reset();
                    currentScale = MIN_SCALE;
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called from the super constructor for an android:src, before the fields exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void resetZoom() {
        zoomMatrix.reset();
        currentScale = MIN_SCALE;
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Without a drawable, a laid-out view or an intrinsic size, the fit stays identity.
        // onSizeChanged runs this again once the size is known.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the total scale and applies only the ratio still allowed. E.g. at 3x a factor of
        // 2 aims at 6x, is clamped to 4x, and scales zoomMatrix by 4/3.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * factor));
        float applied = target / currentScale;
        currentScale = target;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    /** Combines fit and zoom, keeping the image from being dragged away from the view's edges. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // An image no wider than the view is centred, e.g. 300 px wide in a 500 px view with
            // its left edge at 40 moves by 60. A wider image only has a gap at one edge closed.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction also goes into zoomMatrix, so the next gesture starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and the scale detector's result is kept even when the
        // gesture detector returns false.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        if (currentScale > MIN_SCALE && getParent() != null) {
            // While zoomed the parent must not take the drag (a pager or a scroll view).
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }
}
