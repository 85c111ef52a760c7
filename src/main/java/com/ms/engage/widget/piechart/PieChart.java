/*
 * Draws a pie from the data set's entries and lets the user pick slices and spin the pie. onDraw,
 * drawTexts and sliceAt all walk the same slices starting at rotationAngle, with sweeps
 * proportional to each entry's non-negative value, so what is drawn, labelled and hit-tested lines
 * up. onTouchEvent feeds each event to a GestureDetector, whose taps go through handleTap to the
 * listener. With rotation enabled, drags also change rotationAngle directly and, on release,
 * flingRunnable keeps turning the pie frame by frame while friction slows it down.
 */
package com.ms.engage.widget.piechart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A pie chart of a poll's results: one slice per {@link PieEntry}, sized by its value, in the data
 * set's colours, with the value (through the data's formatter) and the entry label written on it.
 * A tap on a slice picks it (moving it out by the selection shift) and reports it to the
 * {@link OnChartValueSelectedListener}; a tap beside the slices reports nothing selected. With
 * rotation enabled the pie turns with a drag and keeps turning after a fling, slowed by the
 * friction coefficient.
 */
public class PieChart extends View {

    /** A part of the chart that can be switched off. */
    public static class Component {
        /**
         * On by default. onDraw checks only the legend's flag.
         */
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private final Component description = new Component();
    private final Component legend = new Component();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    private PieData data;
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues = false;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    /**
     * Share of the spin speed kept from one animation frame to the next after a fling.
     */
    private float frictionCoef = 0.9f;
    private boolean drawHole = true;
    private int transparentCircleAlpha = 100;
    /**
     * The see-through ring's radius; the opaque hole itself is always half the pie's radius and is
     * drawn over the ring's inner part.
     */
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    /**
     * 270 degrees points straight up, so by default the first slice starts at 12 o'clock.
     */
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    /**
     * Index of the slice drawn pushed out, or -1 when none is.
     */
    private int highlightedIndex = -1;

    private final GestureDetector gestureDetector;
    private float lastTouchAngle;
    private float flingVelocity = 0f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        holePaint.setColor(Color.WHITE);
        gapPaint.setColor(Color.WHITE);
        gapPaint.setStyle(Paint.Style.STROKE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(13 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent report it as handled even with rotation
                // off, so the rest of the gesture keeps arriving and the tap can be recognised.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                handleTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public Component getDescription() {
        return description;
    }

    public Component getLegend() {
        return legend;
    }

    /** Values are drawn as the slice's share of the total, in percent. */
    public void setUsePercentValues(boolean usePercent) {
        usePercentValues = usePercent;
    }

    /** Extra room around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left * density;
        offsetTop = top * density;
        offsetRight = right * density;
        offsetBottom = bottom * density;
    }

    /** How much of its speed a spinning pie keeps per frame after a fling (0 stops at once, below 1). */
    public void setDragDecelerationFrictionCoef(float coef) {
        // Clamped so a fling always slows down: 1.2 becomes 0.999, and -1 becomes 0, which stops
        // at once.
        frictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Radius of the see-through ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        // Java's remainder keeps the sign, so angles stay between -360 and 360 (370 becomes 10,
        // -30 stays -30). sliceAt normalises them again before comparing.
        rotationAngle = angle % 360f;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setEntryLabelColor(int color) {
        labelPaint.setColor(color);
    }

    /** Entry label size in pixels. */
    public void setEntryLabelTextSize(float sizePx) {
        labelPaint.setTextSize(sizePx);
    }

    public void setData(PieData data) {
        this.data = data;
        // Clears any picked slice, since its index may not exist in the new data.
        highlightedIndex = -1;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private List<PieEntry> entries() {
        // Null when there is no data or no data set; callers check for this before drawing or
        // hit-testing.
        return data != null && data.getDataSet() != null ? data.getDataSet().getEntries() : null;
    }

    private float total(List<PieEntry> entries) {
        float sum = 0f;
        for (PieEntry entry : entries) {
            // Negative values count as zero, so their entries get no slice, here and in every
            // sweep below.
            sum += Math.max(0f, entry.getValue());
        }
        return sum;
    }

    private float legendHeight() {
        List<PieEntry> entries = entries();
        // Reserves a 20 dp strip at the bottom for the legend, but only when there are entries to
        // list.
        return legend.isEnabled() && entries != null && !entries.isEmpty() ? 20 * density : 0f;
    }

    private float radius() {
        float width = getWidth() - offsetLeft - offsetRight - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - offsetTop - offsetBottom - getPaddingTop() - getPaddingBottom() - legendHeight();
        float shift = data != null && data.getDataSet() != null ? data.getDataSet().getSelectionShift() * density : 0f;
        // Leaves room for the selection shift, so a pushed-out slice stays inside the view. A 300
        // x 300 px view at density 2 with the legend on has 260 px of height left; half is 130,
        // and a 5 dp shift (10 px) leaves radius 120.
        return Math.max(0f, Math.min(width, height) / 2f - shift);
    }

    private float centerX() {
        return getPaddingLeft() + offsetLeft + (getWidth() - getPaddingLeft() - getPaddingRight() - offsetLeft - offsetRight) / 2f;
    }

    private float centerY() {
        // The centre of the area left after padding, extra offsets and, vertically, the legend
        // strip.
        return getPaddingTop() + offsetTop + (getHeight() - getPaddingTop() - getPaddingBottom() - offsetTop - offsetBottom - legendHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        float total = total(entries);
        float radius = radius();
        // A zero total would divide by zero in the sweep, and a zero radius leaves nothing to
        // draw.
        if (total <= 0f || radius <= 0f) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float cx = centerX();
        float cy = centerY();
        float angle = rotationAngle;
        gapPaint.setStrokeWidth(set.getSliceSpace() * density);
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(data.getValueTextSizeDp() * density);
        for (int i = 0; i < entries.size(); i++) {
            // Values 30 and 10 give sweeps of 270 and 90 degrees. Starting at 270, slice 0 runs
            // clockwise from 12 o'clock round to 9 o'clock, with its middle at 405 (45) degrees.
            float sweep = Math.max(0f, entries.get(i).getValue()) / total * 360f;
            // The picked slice's whole oval moves along its middle angle by the shift, so it
            // slides outward without changing size.
            float shift = i == highlightedIndex ? set.getSelectionShift() * density : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float dx = (float) Math.cos(mid) * shift;
            float dy = (float) Math.sin(mid) * shift;
            oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            // The gap is a white line along each slice's starting edge. With a single slice there
            // is no edge between slices to mark.
            if (set.getSliceSpace() > 0f && entries.size() > 1) {
                canvas.drawLine(cx + dx, cy + dy, cx + dx + (float) Math.cos(Math.toRadians(angle)) * radius,
                        cy + dy + (float) Math.sin(Math.toRadians(angle)) * radius, gapPaint);
            }
            angle += sweep;
        }
        if (drawHole) {
            // setColor also resets alpha to opaque, so the ring's alpha must be set after it.
            // Alpha goes back to 255 for the inner hole.
            holePaint.setColor(Color.WHITE);
            holePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, holePaint);
            holePaint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * 0.5f, holePaint);
        }
        // Texts come after the hole so the hole does not cover them.
        drawTexts(canvas, entries, total, radius, cx, cy);
        if (legend.isEnabled()) {
            drawLegend(canvas, entries, set);
        }
    }

    private void drawTexts(Canvas canvas, List<PieEntry> entries, float total, float radius, float cx, float cy) {
        float angle = rotationAngle;
        // With a hole, the texts sit at 0.75 of the radius, between the hole's edge (0.5) and the
        // rim; without one, at 0.6.
        float textRadius = drawHole ? radius * 0.75f : radius * 0.6f;
        for (PieEntry entry : entries) {
            float value = Math.max(0f, entry.getValue());
            float sweep = value / total * 360f;
            // Slices of 10 degrees or less get no text. The angle still advances so the later
            // texts stay on their slices.
            if (sweep > 10f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) Math.cos(mid) * textRadius;
                float y = cy + (float) Math.sin(mid) * textRadius;
                // In percent mode, 30 of a total of 40 shows as 75; through PercentFormatter that
                // reads "75.0 %".
                float shown = usePercentValues ? value / total * 100f : value;
                String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(shown)
                        : String.valueOf(shown);
                canvas.drawText(text, x, y, valuePaint);
                if (entry.getLabel() != null && !entry.getLabel().isEmpty()) {
                    // The label goes one text height below the value, at the same x.
                    canvas.drawText(entry.getLabel(), x, y + labelPaint.getTextSize(), labelPaint);
                }
            }
            angle += sweep;
        }
    }

    private void drawLegend(Canvas canvas, List<PieEntry> entries, PieDataSet set) {
        float box = 8 * density;
        float x = getPaddingLeft() + offsetLeft;
        // Both swatches and labels are centred on the middle of the legend strip; the baseline is
        // lowered by a third of the text size to bring the text near that middle.
        float y = getHeight() - getPaddingBottom() - offsetBottom - legendHeight() / 2f;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * density);
        // Entries are laid out left to right on one line; once x passes the view's width, the
        // remaining entries are skipped.
        for (int i = 0; i < entries.size() && x < getWidth(); i++) {
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, y - box / 2f, x + box, y + box / 2f, slicePaint);
            x += box + 4 * density;
            String label = entries.get(i).getLabel() != null ? entries.get(i).getLabel() : "";
            canvas.drawText(label, x, y + textPaint.getTextSize() / 3f, textPaint);
            x += textPaint.measureText(label) + 8 * density;
        }
    }

    /** Index of the slice under (x, y), or -1 when the point is outside the pie or in its hole. */
    private int sliceAt(float x, float y) {
        List<PieEntry> entries = entries();
        if (entries == null || entries.isEmpty()) {
            return -1;
        }
        float total = total(entries);
        float dx = x - centerX();
        float dy = y - centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        float radius = radius();
        // Points beyond the rim, or inside the hole when one is drawn, hit no slice. The radius
        // here is the unshifted one.
        if (total <= 0f || distance > radius || (drawHole && distance < radius * 0.5f)) {
            return -1;
        }
        float touchAngle = angleOf(x, y);
        // With rotation 270 and a touch at 3 o'clock (angle 0): (0 - 270) % 360 = -270, plus 360
        // gives 90, and 90 % 360 = 90. With sweeps of 270 and 90, 90 falls in [0, 270), which is
        // slice 0.
        float relative = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.max(0f, entries.get(i).getValue()) / total * 360f;
            if (relative >= start && relative < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    private float angleOf(float x, float y) {
        // Canvas y grows downward, so atan2 here gives degrees clockwise from 3 o'clock, the same
        // convention drawArc uses. The result is moved into [0, 360).
        double angle = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        return (float) ((angle + 360d) % 360d);
    }

    private void handleTap(float x, float y) {
        if (!highlightPerTap) {
            return;
        }
        int index = sliceAt(x, y);
        // A tap beside the slices, or on the slice already picked, clears the pick; tapping a
        // slice twice therefore toggles it off.
        if (index < 0 || index == highlightedIndex) {
            highlightedIndex = -1;
            invalidate();
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        highlightedIndex = index;
        invalidate();
        if (listener != null) {
            PieEntry entry = entries().get(index);
            listener.onValueSelected(entry, new Highlight(index, entry.getValue()));
        }
    }

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Each frame adds the speed in degrees and multiplies it by the friction. Starting at
            // 10 degrees per frame with 0.9, the speed goes 10, 9, 8.1 and so on, and stops after
            // 29 steps, once it falls below 0.5, having turned about 95 degrees.
            if (Math.abs(flingVelocity) < 0.5f) {
                flingVelocity = 0f;
                return;
            }
            setRotationAngle(rotationAngle + flingVelocity);
            flingVelocity *= frictionCoef;
            postOnAnimation(this);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so taps are recognised whether or not rotation is
        // on.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!rotationEnabled) {
            return handled;
        }
        float angle = angleOf(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling at once.
                removeCallbacks(flingRunnable);
                flingVelocity = 0f;
                lastTouchAngle = angle;
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = angle - lastTouchAngle;
                // Keeps each step within 180 degrees either way, so crossing 3 o'clock does not
                // spin a whole turn: going from 350 to 5 gives -345, corrected to +15.
                if (delta > 180f) {
                    delta -= 360f;
                } else if (delta < -180f) {
                    delta += 360f;
                }
                setRotationAngle(rotationAngle + delta);
                // The last move's angle step becomes the per-frame fling speed once the finger
                // lifts.
                flingVelocity = delta;
                lastTouchAngle = angle;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the pie is being
                    // turned.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a real up starts the fling; a cancel leaves the pie where the finger left
                // it.
                postOnAnimation(flingRunnable);
                break;
            default:
                break;
        }
        return true;
    }
}
