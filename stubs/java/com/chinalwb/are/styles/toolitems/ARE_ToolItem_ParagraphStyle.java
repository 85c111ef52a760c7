// Part of the stand-in for the rich-text editor "are" (com.chinalwb.are): a tool item that styles
// whole paragraphs (lists, alignment): its span covers every paragraph the selection touches.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import com.chinalwb.are.spans.Paragraphs;

public abstract class ARE_ToolItem_ParagraphStyle extends ARE_ToolItem_Abstract {

    protected ARE_ToolItem_ParagraphStyle(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    /** [start, end) of the paragraphs the selection touches, or null without an editor. */
    protected int[] selectedParagraphs() {
        if (editText == null) {
            return null;
        }
        CharSequence text = editText.getEditableText();
        int selStart = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int selEnd = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        return new int[]{Paragraphs.start(text, selStart), Paragraphs.end(text, selEnd)};
    }

    /** Whether every paragraph in [start, end] has a span of this kind. */
    protected boolean allParagraphsHave(Spanned text, int start, int end, Class<?> kind) {
        int paragraphStart = start;
        while (true) {
            int paragraphEnd = Paragraphs.end(text, paragraphStart);
            if (Paragraphs.spansOf(text, paragraphStart, paragraphEnd, kind).isEmpty()) {
                return false;
            }
            if (paragraphEnd >= end) {
                return true;
            }
            paragraphStart = paragraphEnd + 1;
        }
    }

    /** Removes spans of this kind from [start, end]; parts outside it are kept. */
    protected <T> void removeFrom(Editable editable, int start, int end, Class<T> kind, SpanFactory<T> copier) {
        for (T span : editable.getSpans(start, end, kind)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (spanEnd <= start && spanStart < start) {
                continue;
            }
            if (spanStart > end) {
                continue;
            }
            editable.removeSpan(span);
            if (spanStart < start) {
                editable.setSpan(copier.copy(span), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end + 1) {
                editable.setSpan(copier.copy(span), end + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /** A new span like the given one. */
    protected interface SpanFactory<T> {
        T copy(T span);
    }
}
