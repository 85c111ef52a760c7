/*
 * Scroller that multiplies the duration passed to every five-argument startScroll call by a
 * factor, 6 by default, so scrolls driven through it last that many times longer.
 */
package com.ms.engage.tour;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {
    private double scrollDurationFactor = 6;

    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }


    /**
     * A factor of 1 restores the requested durations and values below 1 shorten them.
     */
    public void setScrollDurationFactor(double scrollDurationFactor) {
        this.scrollDurationFactor = scrollDurationFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: a 250 ms request with factor 6 becomes 1500 ms. The int cast truncates any
        // fraction toward zero.
        int newDuration = (int)(duration * scrollDurationFactor);
        super.startScroll(startX, startY, dx, dy, newDuration);
    }
}
