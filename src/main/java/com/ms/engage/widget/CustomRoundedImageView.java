/*
 * Draws a circular ring on top of whatever RoundedImageView has painted. The two setters hold the
 * ring's colour and width, and each one repaints the view. onDraw adds the stroke only while the
 * width is positive and the view has a size.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A {@link RoundedImageView} (circular thumbnail) with a ring drawn around it, whose colour and
 * width mark a selected thumbnail.
 */
public class CustomRoundedImageView extends RoundedImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;

    public CustomRoundedImageView(Context context) {
        super(context);
        init();
    }

    public CustomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The stroke style makes drawCircle paint only the outline, so the image under the ring
        // stays visible.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** Ring width in pixels; 0 draws no ring. */
    public void setBorderWidth(int width) {
        // Negative widths are clamped to 0, which turns the ring off.
        borderWidth = Math.max(0, width);
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth > 0 && getWidth() > 0 && getHeight() > 0) {
            // A stroke is centred on its path, so the radius is pulled in by half the width. For
            // example, a 100x80 view with width 4 gets radius 40 - 2 = 38, which puts the ring's
            // outer edge at 40, inside the view.
            float radius = Math.min(getWidth(), getHeight()) / 2f - borderWidth / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        }
    }
}
