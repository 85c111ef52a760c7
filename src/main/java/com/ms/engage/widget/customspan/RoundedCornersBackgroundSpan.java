/*
 * Draws text as a chip: getSize reserves the text width plus padding on both sides, and draw fills
 * a rounded rectangle across that width before drawing the text. Builder collects pieces with
 * their background colours and converts its dp settings to pixels using the screen density.
 * build() appends each piece with its own chip span, places a one-character GapSpan between
 * neighbouring pieces, and covers the whole result with an AlignmentSpan.
 */
package com.ms.engage.widget.customspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a piece of text as a chip: padded, on a rounded background of its own colour (none when
 * the colour is 0). Use {@link Builder} to join several chips into one text with a gap between
 * them; clickable spans on the pieces keep working.
 */
public class RoundedCornersBackgroundSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final float padding;
    private final float cornerRadius;
    /**
     * Reused by every draw call rather than allocated on each one.
     */
    private final RectF rect = new RectF();

    RoundedCornersBackgroundSpan(int backgroundColor, float padding, float cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.padding = padding;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Fills fm with the paint's own metrics, so the chip keeps the font's line height.
            paint.getFontMetricsInt(fm);
        }
        // The reserved width is the text width plus padding on each side, rounded. For example,
        // 50.4 px of text with 6 px padding gives 62.
        return Math.round(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Uses the same width as getSize but unrounded, so the background covers the space
        // reserved for the chip.
        float width = paint.measureText(text, start, end) + 2 * padding;
        // A colour of 0 means no background is drawn, only padded text.
        if (backgroundColor != 0) {
            // Saves the paint's colour and style because the paint is shared with the rest of the
            // text. Restoring them before drawText keeps the text in its own colour.
            int textColor = paint.getColor();
            Paint.Style style = paint.getStyle();
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            // The background spans the full line height, from top to bottom.
            rect.set(x, top, x + width, bottom);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setColor(textColor);
            paint.setStyle(style);
        }
        // The text starts one padding in from the chip's left edge and sits on baseline y.
        canvas.drawText(text, start, end, x + padding, y, paint);
    }

    /** An empty gap of a fixed width between chips. */
    private static final class GapSpan extends ReplacementSpan {
        private final int width;

        GapSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
            // Reserves a fixed width whatever the text is. The empty draw leaves the replaced
            // space character invisible.
            return width;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        }
    }

    /** Joins text pieces into a line of chips. Sizes are given in dp. */
    public static class Builder {

        private static final float DEFAULT_CORNER_RADIUS_DP = 4f;

        /**
         * Pixels per dp. It falls back to 1 without a context, in which case dp values are used as
         * pixels.
         */
        private final float density;
        private final List<CharSequence> parts = new ArrayList<>();
        private final List<Integer> colors = new ArrayList<>();
        private float textPadding = 0f;
        /**
         * Defaults to 4 dp, for example 8 px at density 2.0.
         */
        private float cornersRadius;
        private float partsSpacing = 0f;
        private int textAlignment = View.TEXT_ALIGNMENT_TEXT_START;

        public Builder(Context context) {
            density = context != null ? context.getResources().getDisplayMetrics().density : 1f;
            cornersRadius = DEFAULT_CORNER_RADIUS_DP * density;
        }

        public Builder setTextPadding(float paddingDp) {
            textPadding = paddingDp * density;
            return this;
        }

        public Builder setCornersRadius(float radiusDp) {
            cornersRadius = radiusDp * density;
            return this;
        }

        public Builder setPartsSpacing(float spacingDp) {
            partsSpacing = spacingDp * density;
            return this;
        }

        /** One of the View.TEXT_ALIGNMENT_* values. */
        public Builder setTextAlignment(int alignment) {
            textAlignment = alignment;
            return this;
        }

        /** A piece without a background. */
        public Builder addTextPart(CharSequence text) {
            return addTextPart(text, 0);
        }

        /** A piece on a rounded background of the given colour. */
        public Builder addTextPart(CharSequence text, int backgroundColor) {
            // Null or empty pieces are dropped together with their colour, so parts and colors
            // stay the same length and aligned by index.
            if (text != null && text.length() > 0) {
                parts.add(text);
                colors.add(backgroundColor);
            }
            return this;
        }

        public Spanned build() {
            SpannableStringBuilder result = new SpannableStringBuilder();
            for (int i = 0; i < parts.size(); i++) {
                int start = result.length();
                result.append(parts.get(i));
                // Each chip takes the padding and radius current at build time, so setters called
                // after build() do not change text already returned.
                result.setSpan(new RoundedCornersBackgroundSpan(colors.get(i), textPadding, cornersRadius),
                        start, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Gaps go only between pieces, never after the last one. For example, three pieces
                // get two gaps.
                if (i < parts.size() - 1) {
                    int gapStart = result.length();
                    result.append(' ');
                    // The spacing is rounded to whole pixels. For example, 4 dp at density 1.5
                    // gives 6 px.
                    result.setSpan(new GapSpan(Math.round(partsSpacing)), gapStart, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            Layout.Alignment alignment;
            // Centre maps to ALIGN_CENTER, and text end or view end map to ALIGN_OPPOSITE. Every
            // other value, including the start values, falls to ALIGN_NORMAL.
            switch (textAlignment) {
                case View.TEXT_ALIGNMENT_CENTER:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
                case View.TEXT_ALIGNMENT_TEXT_END:
                case View.TEXT_ALIGNMENT_VIEW_END:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    alignment = Layout.Alignment.ALIGN_NORMAL;
                    break;
            }
            // With no pieces, the empty text is returned without an alignment span.
            if (result.length() > 0) {
                // Inclusive on both ends, so text inserted at either edge later also falls under
                // the alignment.
                result.setSpan(new AlignmentSpan.Standard(alignment), 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return result;
        }
    }
}
