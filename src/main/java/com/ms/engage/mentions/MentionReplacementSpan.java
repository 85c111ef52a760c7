/*
 * Draws a mention as its text on a filled rounded rectangle inside a line of text. The constructor
 * picks both colors once and uses a separate pair when the id matches the logged-in user's id.
 * getSize reports the text width plus padding on each side, and draw fills that same width before
 * drawing the text inset by the padding.
 */
package com.ms.engage.mentions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.ms.engage.Engage;
import com.ms.engage.R;

public class MentionReplacementSpan extends ReplacementSpan {

    private int backgroundColor;
    private int textColor;
    /**
     * Pixels added on each side of the text and above the background; the corner radius is twice
     * this value.
     */
    private int padding = 10;

    public MentionReplacementSpan(Context context, String id) {
        Resources res = context.getResources();

        // If this belongs to logged-in user, color it differently
        if (id != null && id.equals(Engage.felixId)) {
            textColor = Color.WHITE;
            backgroundColor = res.getColor(R.color.mention_self);
        } else {
            textColor = res.getColor(R.color.mention_unselected);
            backgroundColor = res.getColor(R.color.mention_other);
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        float textSize = paint.measureText(text.subSequence(start, end).toString());
        RectF rect = new RectF(x,
                top + padding,
                textSize + x + padding*2,
                bottom);

        // rect background
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, padding * 2, padding * 2, paint);

        // text inside rect
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        // Example: text measuring 80 px gives 10 + 80 + 10 = 100, the same width the rectangle in
        // draw spans from x.
        return (int) (padding + paint.measureText(text.subSequence(start, end).toString()) + padding);
    }



}
