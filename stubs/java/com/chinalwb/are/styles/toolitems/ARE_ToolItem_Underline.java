// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_Underline (rich-text editor "are",
// not served by any registry): underlines the selection, or what is typed next.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.style.UnderlineSpan;

public class ARE_ToolItem_Underline extends ARE_ToolItem_CharacterStyle {

    public ARE_ToolItem_Underline(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    protected Object newSpan() {
        return new UnderlineSpan();
    }

    @Override
    protected boolean isOfKind(Object span) {
        // Only plain underlines: the keyboard's composing underline is a subclass or a flagged span.
        return span != null && span.getClass() == UnderlineSpan.class
                && (editText == null || (editText.getEditableText().getSpanFlags(span) & android.text.Spanned.SPAN_COMPOSING) == 0);
    }
}
