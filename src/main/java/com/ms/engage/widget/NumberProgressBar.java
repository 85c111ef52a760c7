/*
 * Draws a percent bar in three pieces along the vertical centre. First a filled segment from the
 * left padding, then the "n%" label, then a grey segment up to the right padding. setProgress
 * clamps the value and invalidates; onDraw recomputes every position from the current width, so
 * nothing is cached between frames. Colours and the sp/dp sizes are fixed once in init.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * A horizontal progress bar (0 to 100) with the percentage written at the end of the filled part:
 * the reached part, then the "n%" text, then the unreached part.
 */
public class NumberProgressBar extends View {

    /**
     * Progress is in percent, so this is both the upper clamp and the divisor for the reached
     * length.
     */
    private static final int MAX = 100;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress = 0;
    /**
     * 2dp bar thickness. textOffset below is the 3dp gap on each side of the label.
     */
    private float barHeight;
    private float textOffset;

    public NumberProgressBar(Context context) {
        super(context);
        init(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int color = ContextCompat.getColor(context, R.color.theme_color);
        reachedPaint.setColor(color);
        unreachedPaint.setColor(Color.LTGRAY);
        textPaint.setColor(color);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the taller of the label's line height and the bar, plus vertical padding;
        // resolveSize lets an exact or at-most spec override it.
        int wanted = (int) (Math.max(textPaint.descent() - textPaint.ascent(), barHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // Both segments share what is left after the label and its two gaps. Example: content
        // width 300, label 30 and gap 3 give 264; at progress 50 the filled part ends at left +
        // 132.
        float barWidth = Math.max(0, width - textWidth - 2 * textOffset);
        float reachedEnd = left + barWidth * progress / MAX;
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        // At 0 nothing is filled, so the label starts right at the left edge with no gap.
        float textStart = reachedEnd + (progress > 0 ? textOffset : 0);
        // ascent is negative, so subtracting half of descent + ascent puts the glyphs' middle on
        // centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        float right = left + width;
        // At 100 (width 300, label 30, gap 3) unreachedStart is left + 264 + 3 + 30 + 3 = right,
        // so no grey segment is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
