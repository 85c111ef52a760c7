// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_Bold (rich-text editor "are", not
// served by any registry): makes the selection, or what is typed next, bold (StyleSpan BOLD).
package com.chinalwb.are.styles.toolitems;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;

public class ARE_ToolItem_Bold extends ARE_ToolItem_CharacterStyle {

    public ARE_ToolItem_Bold(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    protected Object newSpan() {
        return new StyleSpan(Typeface.BOLD);
    }

    @Override
    protected boolean isOfKind(Object span) {
        return span instanceof StyleSpan && ((StyleSpan) span).getStyle() == Typeface.BOLD;
    }
}
