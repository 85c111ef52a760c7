/*
 * Draws twelve dots evenly spaced on a circle and drives their brightness from an endlessly
 * repeating linear animator. Each animator update stores the 0-to-1 value in progress and
 * invalidates, and draw turns progress into one alpha per dot, scaled by the drawable's own alpha.
 * Nothing moves until start is called, by the host or directly; until then every frame draws with
 * progress 0.
 */
package com.ms.engage.widget.loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A loading spinner: twelve dots on a circle, each fading out in turn so the brightness seems to
 * run round. Animatable, so a ProgressBar given it as indeterminate drawable runs it.
 */
public class FadingCircle extends Drawable implements Animatable {

    private static final int DOT_COUNT = 12;
    /**
     * One full lap of the bright spot takes this long, so with twelve dots the brightest dot moves
     * on every 100 ms.
     */
    private static final long DURATION_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float progress = 0f;
    /**
     * Kept apart from the paint because draw resets the paint's alpha for every dot; each dot's
     * alpha is this value times the dot's fade.
     */
    private int alpha = 255;

    public FadingCircle() {
        paint.setColor(Color.WHITE);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        // These radii keep the outer edges of the dots inside the bounds: for a size of 140, the
        // dots have radius 10 on a circle of radius 60, reaching 70 from the centre.
        float dotRadius = size / 14f;
        float circleRadius = size / 2f - dotRadius;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        for (int i = 0; i < DOT_COUNT; i++) {
            // The dot just reached is brightest; the ones behind it fade out.
            float phase = (progress * DOT_COUNT - i + DOT_COUNT) % DOT_COUNT / DOT_COUNT;
            // With progress 0.25 (progress * 12 = 3), dot 3 gets phase 0 and full alpha, dot 2
            // gets 1/12 (about 233 of 255) and dot 4 gets 11/12 (about 21). Adding DOT_COUNT
            // before the modulo keeps the phase from going negative.
            paint.setAlpha((int) (alpha * (1f - phase)));
            // Subtracting 90 degrees puts dot 0 straight above the centre, and the dots follow
            // clockwise because canvas y grows downward.
            double angle = Math.toRadians(i * 360f / DOT_COUNT - 90f);
            canvas.drawCircle(cx + (float) Math.cos(angle) * circleRadius, cy + (float) Math.sin(angle) * circleRadius, dotRadius, paint);
        }
    }

    @Override
    public void start() {
        // The guard stops a second call from restarting the lap at zero.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
