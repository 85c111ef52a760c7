package com.ms.engage.mentions;

import android.text.SpannableStringBuilder;

/**
 * The Editable of MentionMultiAutoCompleteTextView: plain text with MentionSpan spans over the
 * mentioned names, and a lookup of the mention that ends at a given position.
 */
public class MentionsEditable extends SpannableStringBuilder {

    public MentionsEditable(CharSequence text) {
        super(text);
    }

    /**
     * The mention whose text ends exactly at index, or null when none does.
     */
    public MentionSpan getMentionSpanEndingAt(int index) {
        if (index < 0 || index > length())
            return null;
        MentionSpan[] spans = getSpans(0, length(), MentionSpan.class);
        for (MentionSpan span : spans) {
            if (getSpanEnd(span) == index)
                return span;
        }
        return null;
    }
}
