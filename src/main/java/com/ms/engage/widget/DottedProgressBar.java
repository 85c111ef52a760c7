/*
 * Animates three dots by moving a highlight index through a runnable that reposts itself on the
 * view's message queue. startProgress and stopProgress set the inProgress flag, which both the
 * runnable and onDraw read. Detaching drops the pending step. Attaching restarts the loop if the
 * flag is still set, so no step runs while the view is off its window.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * A row of dots in which one dot at a time is drawn highlighted, stepping along while in progress
 * (shown while an acknowledgement is being sent).
 */
public class DottedProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeColor;
    private int inactiveColor;
    private int activeDot = 0;
    private boolean inProgress = false;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            // A step that was already queued ends the chain here once stopProgress has cleared the
            // flag.
            if (!inProgress) {
                return;
            }
            // Cycles 0, 1, 2, 0 and so on, one step every 300 ms.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public DottedProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DottedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        activeColor = ContextCompat.getColor(context, R.color.theme_color);
        inactiveColor = Color.LTGRAY;
    }

    public void startProgress() {
        inProgress = true;
        // Removing the callback first keeps a repeated start from running two chains at once,
        // which would double the speed.
        removeCallbacks(stepRunnable);
        post(stepRunnable);
    }

    public void stopProgress() {
        inProgress = false;
        removeCallbacks(stepRunnable);
        // Puts the highlight back on the first dot before the next start.
        activeDot = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending step while inProgress stayed true, so the loop has to be
        // started again here.
        if (inProgress) {
            removeCallbacks(stepRunnable);
            post(stepRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Each dot gets an equal slot of the padded width. Its radius is a quarter of the smaller
        // of slot and height. For example, a 90x20 content area gives a slot of 30, a radius of 5
        // and centres at 15, 45 and 75 from the left padding.
        float slot = w / (float) DOT_COUNT;
        float radius = Math.min(slot, h) / 4f;
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // A dot is highlighted only while in progress; when stopped, all three dots are grey.
            paint.setColor(inProgress && i == activeDot ? activeColor : inactiveColor);
            canvas.drawCircle(getPaddingLeft() + slot * i + slot / 2f, cy, radius, paint);
        }
    }
}
