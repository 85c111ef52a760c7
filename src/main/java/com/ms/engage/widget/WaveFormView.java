/*
 * Keeps a queue of levels from 0 to 1, one per updateAmplitude call, trimmed to as many bars as
 * fit the padded width. It draws them right to left starting with the newest, each as a
 * round-capped vertical line centred on the view's middle. Bar width and the gap between bars are
 * both 2 dp, so bars are 4 dp apart.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The sound wave shown while recording or playing a voice message: each amplitude sample (as
 * MediaRecorder.getMaxAmplitude gives it, 0 to 32767) adds a vertical bar at the right, and older
 * bars scroll to the left.
 */
public class WaveFormView extends View {

    private static final float MAX_AMPLITUDE = 32767f;
    /**
     * The smallest bar, as a fraction of the padded height, so silence still shows a short stroke.
     */
    private static final float MIN_BAR_FRACTION = 0.06f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayDeque<Float> samples = new ArrayDeque<>();
    private float barWidth;
    private float barGap;

    public WaveFormView(Context context) {
        super(context);
        init(context);
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        barWidth = 2 * density;
        barGap = 2 * density;
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(ContextCompat.getColor(context, R.color.theme_color));
    }

    public void setWaveColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /**
     * Adds a sample. With isSpeaking unset the sample is drawn as silence (the lowest bar).
     */
    public void updateAmplitude(float amplitude, boolean isSpeaking) {
        float level = isSpeaking ? Math.max(0f, Math.min(1f, amplitude / MAX_AMPLITUDE)) : 0f;
        samples.addLast(level);
        int maxBars = getMaxBars();
        // Before the first layout the width is 0, so maxBars is 0 and nothing is trimmed; onDraw
        // still stops at the left padding.
        while (maxBars > 0 && samples.size() > maxBars) {
            samples.removeFirst();
        }
        invalidate();
    }

    /** Clears the wave when recording or playback stops. */
    public void stopWave() {
        samples.clear();
        invalidate();
    }

    private int getMaxBars() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // E.g. 200 px of content at density 2 gives a pitch of 8 px and room for 25 bars.
        return width <= 0 ? 0 : (int) (width / (barWidth + barGap));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0 || samples.isEmpty()) {
            return;
        }
        float centerY = getPaddingTop() + height / 2f;
        // The first bar's centre sits half a bar in from the right padding, so its stroke is not
        // cut off.
        float x = getWidth() - getPaddingRight() - barWidth / 2f;
        Iterator<Float> newestFirst = samples.descendingIterator();
        while (newestFirst.hasNext() && x >= getPaddingLeft()) {
            float level = Math.max(MIN_BAR_FRACTION, newestFirst.next());
            // A level of 0.5 in a 40 px tall area gives a 20 px line, from 10 px above the centre
            // to 10 px below it.
            float half = level * height / 2f;
            canvas.drawLine(x, centerY - half, x, centerY + half, barPaint);
            x -= barWidth + barGap;
        }
    }
}
