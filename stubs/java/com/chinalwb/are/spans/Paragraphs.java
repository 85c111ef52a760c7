// Part of the stand-in for the rich-text editor "are" (com.chinalwb.are): paragraph ranges and the
// paragraph spans (lists, alignment) that belong to a paragraph.
package com.chinalwb.are.spans;

import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class Paragraphs {

    private Paragraphs() {
    }

    /** Start of the paragraph holding offset. */
    public static int start(CharSequence text, int offset) {
        int i = Math.min(offset, text.length());
        while (i > 0 && text.charAt(i - 1) != '\n') {
            i--;
        }
        return i;
    }

    /** End (the newline's offset, or the text's length) of the paragraph holding offset. */
    public static int end(CharSequence text, int offset) {
        int end = TextUtils.indexOf(text, '\n', Math.min(offset, text.length()));
        return end < 0 ? text.length() : end;
    }

    /** The spans of this kind that cover the paragraph starting at paragraphStart. */
    public static <T> List<T> spansOf(Spanned text, int paragraphStart, int paragraphEnd, Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (T span : text.getSpans(paragraphStart, paragraphEnd, kind)) {
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            // A span that only ends where this paragraph starts belongs to the paragraph above.
            if (s <= paragraphStart ? (e > paragraphStart || (e == paragraphStart && paragraphStart == text.length()))
                    : s < paragraphEnd) {
                result.add(span);
            }
        }
        return result;
    }
}
