// Stand-in for com.chinalwb.are.render.AreTagHandler (rich-text editor "are", not served by any
// registry): the tag handler for the tags Android's Html does not read itself. It builds numbered
// list items: com.chinalwb.are.android.inner.Html turns <li> inside <ol> into <aoli> before parsing.
package com.chinalwb.are.render;

import android.text.Editable;
import android.text.Spanned;

import com.chinalwb.are.spans.ListNumberSpan;

import org.xml.sax.XMLReader;

public class AreTagHandler implements android.text.Html.TagHandler {

    /** The tag the numbered list items are renamed to. */
    public static final String ORDERED_ITEM = "aoli";

    /** Marks where the open numbered item starts. */
    private static final class OpenItem {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!ORDERED_ITEM.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            ensureLineStart(output);
            int len = output.length();
            output.setSpan(new OpenItem(), len, len, Spanned.SPAN_MARK_MARK);
        } else {
            OpenItem[] marks = output.getSpans(0, output.length(), OpenItem.class);
            if (marks.length == 0) {
                return;
            }
            OpenItem mark = marks[marks.length - 1];
            int start = output.getSpanStart(mark);
            output.removeSpan(mark);
            ensureLineStart(output);
            int end = output.length();
            if (end > start) {
                // The span ends on the item's newline, so that one span stays one paragraph.
                output.setSpan(new ListNumberSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void ensureLineStart(Editable output) {
        int len = output.length();
        if (len > 0 && output.charAt(len - 1) != '\n') {
            output.append('\n');
        }
    }
}
