/*
 * Zooms and pans a Fresco image by concatenating a matrix onto the canvas before the drawee draws.
 * Every touch goes to a scale detector for pinches and to a gesture detector for scrolls, double
 * taps and single taps. Each zoom clamps the total scale to 1..3 and post-applies only the
 * remaining factor to zoomMatrix. keepInBounds then shifts the result so the image is centred on
 * any axis where it is smaller than the view, and touches the view's edges on any axis where it is
 * larger.
 */
package com.ms.engage.widget.zoomdraweeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view the user can zoom (pinch, or double tap for 2x and back) and pan while
 * zoomed, for full-screen photos. {@link #update(int, int)} gives the loaded image's size so the
 * zoom starts over and panning stops at the image's edges.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix zoomMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF mapped = new RectF();
    /**
     * Product of all factors applied since the last reset, kept equal to the scale part of
     * zoomMatrix.
     */
    private float scale = 1f;
    /**
     * -1 means the size is unknown, so getImageBounds falls back to the hierarchy's bounds or the
     * whole view.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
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
                // At 1x a scroll is refused, so the drag is not consumed here.
                if (scale <= MIN_SCALE) {
                    return false;
                }
                // distance is the previous position minus the current one, so negating it moves
                // the image with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > MIN_SCALE) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout has passed, so a double tap never also
                // counts as a click.
                return performClick();
            }
        });
    }

    /** The loaded image's size; the zoom starts over for it. */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        resetZoom();
    }

    private void resetZoom() {
        zoomMatrix.reset();
        scale = MIN_SCALE;
        invalidate();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: scale 2.5 and factor 1.6 give 4, which is clamped to 3; applied is then 1.2,
        // and the matrix reaches exactly 2.5 × 1.2 = 3.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        scale = target;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        keepInBounds();
        invalidate();
    }

    /** Where the unzoomed image is drawn: the fitted image size when known, else the whole view. */
    private void getImageBounds(RectF out) {
        out.set(0, 0, getWidth(), getHeight());
        if (imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // Fits the image inside the view and centres it. Example: a 1080x1920 view and a
            // 2000x1000 image give fit = min(0.54, 1.92) = 0.54, so the bounds are (0, 690, 1080,
            // 1230).
            float fit = Math.min(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight);
            float w = imageWidth * fit;
            float h = imageHeight * fit;
            out.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        } else if (hasHierarchy()) {
            getHierarchy().getActualImageBounds(out);
            // Before an image is loaded, the hierarchy's bounds can be empty, so the whole view is
            // used instead.
            if (out.isEmpty()) {
                out.set(0, 0, getWidth(), getHeight());
            }
        }
    }

    private void keepInBounds() {
        getImageBounds(imageBounds);
        zoomMatrix.mapRect(mapped, imageBounds);
        float dx = 0;
        float dy = 0;
        // Example: at 2x a 1080-wide view holds a 2160-wide image; if it is panned so that left =
        // 100, dx = -100 closes the gap.
        if (mapped.width() <= getWidth()) {
            dx = getWidth() / 2f - mapped.centerX();
        } else if (mapped.left > 0) {
            dx = -mapped.left;
        } else if (mapped.right < getWidth()) {
            dx = getWidth() - mapped.right;
        }
        if (mapped.height() <= getHeight()) {
            dy = getHeight() / 2f - mapped.centerY();
        } else if (mapped.top > 0) {
            dy = -mapped.top;
        } else if (mapped.bottom < getHeight()) {
            dy = getHeight() - mapped.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count limits the matrix to the drawee's drawing.
        int save = canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        // The gesture detector is called first, so it sees every event even when the scale
        // detector has already handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        // This is sent on every event while zoomed, because each new gesture clears the request.
        if (scale > MIN_SCALE && getParent() != null) {
            // While zoomed the pager around the photo must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Events neither detector used fall through to the view's default handling.
        return handled || super.onTouchEvent(event);
    }
}
