// Part of the stand-in for the rich-text editor "are" (com.chinalwb.are): a tool item that styles
// characters. Tapped with a selection it applies its style to the selection, or removes it when
// the whole selection already has it; tapped without one it toggles the style for what is typed
// next (while the editor is in rich-text mode).
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

public abstract class ARE_ToolItem_CharacterStyle extends ARE_ToolItem_Abstract {

    protected ARE_ToolItem_CharacterStyle(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    /** A new span of this item's style (with its current value). */
    protected abstract Object newSpan();

    /** Whether the span is of this item's kind, whatever its value. */
    protected abstract boolean isOfKind(Object span);

    /** A span of this item's kind with the same value as the given one. */
    protected Object copyOf(Object span) {
        return newSpan();
    }

    /** Whether the span has this item's current value (so it can be merged with). */
    protected boolean hasCurrentValue(Object span) {
        return true;
    }

    @Override
    public void onClick() {
        if (editText == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start > end) {
            int swap = start;
            start = end;
            end = swap;
        }
        if (start < 0 || start == end) {
            setChecked(!isChecked());
            return;
        }
        Editable editable = editText.getEditableText();
        if (isCovered(editable, start, end)) {
            removeStyle(editable, start, end);
            setChecked(false);
        } else {
            applyStyle(editable, start, end);
            setChecked(true);
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (editText == null || selStart < 0) {
            return;
        }
        int start = Math.min(selStart, selEnd);
        int end = Math.max(selStart, selEnd);
        Editable editable = editText.getEditableText();
        if (start == end) {
            // A caret takes the style of the character before it.
            setChecked(start > 0 && isCovered(editable, start - 1, start));
        } else {
            setChecked(isCovered(editable, start, end));
        }
    }

    @Override
    public void onTextInserted(Editable editable, int start, int end) {
        if (isChecked()) {
            applyStyle(editable, start, end);
        }
    }

    /** Whether every character in [start, end) has this style. */
    protected boolean isCovered(Spanned text, int start, int end) {
        for (int i = start; i < end; i++) {
            boolean covered = false;
            for (Object span : text.getSpans(i, i + 1, Object.class)) {
                if (isOfKind(span) && text.getSpanStart(span) <= i && text.getSpanEnd(span) > i) {
                    covered = true;
                    break;
                }
            }
            if (!covered) {
                return false;
            }
        }
        return true;
    }

    protected void applyStyle(Editable editable, int start, int end) {
        int from = start;
        int to = end;
        // Same-valued spans inside or touching the range merge into one.
        for (Object span : editable.getSpans(start, end, Object.class)) {
            if (isOfKind(span) && hasCurrentValue(span)) {
                from = Math.min(from, editable.getSpanStart(span));
                to = Math.max(to, editable.getSpanEnd(span));
                editable.removeSpan(span);
            }
        }
        removeStyle(editable, from, to);
        editable.setSpan(newSpan(), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected void removeStyle(Editable editable, int start, int end) {
        for (Object span : editable.getSpans(start, end, Object.class)) {
            if (!isOfKind(span)) {
                continue;
            }
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (spanEnd <= start || spanStart >= end) {
                continue;
            }
            editable.removeSpan(span);
            if (spanStart < start) {
                editable.setSpan(copyOf(span), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (spanEnd > end) {
                editable.setSpan(copyOf(span), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
