// Part of the stand-in for the rich-text editor "are" (com.chinalwb.are): marks the paragraphs of a
// numbered list and draws each one's number. One span may cover several paragraphs; each
// paragraph it covers is one item, and consecutive numbered paragraphs count on.
package com.chinalwb.are.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class ListNumberSpan implements LeadingMarginSpan {

    private static final int MARGIN = 60;

    @Override
    public int getLeadingMargin(boolean first) {
        return MARGIN;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (!first || !(text instanceof Spanned)) {
            return;
        }
        // The number counts the numbered paragraphs directly above this one.
        Spanned spanned = (Spanned) text;
        int number = 1;
        int paragraphStart = start;
        while (paragraphStart > 0) {
            int previousEnd = paragraphStart - 1;
            int previousStart = previousEnd;
            while (previousStart > 0 && spanned.charAt(previousStart - 1) != '\n') {
                previousStart--;
            }
            if (Paragraphs.spansOf(spanned, previousStart, previousEnd, ListNumberSpan.class).isEmpty()) {
                break;
            }
            number++;
            paragraphStart = previousStart;
        }
        c.drawText(number + ".", x + dir * 10, baseline, p);
    }
}
