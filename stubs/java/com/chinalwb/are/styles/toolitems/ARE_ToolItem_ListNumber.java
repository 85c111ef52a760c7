// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListNumber (rich-text editor "are", not
// served by any registry): turns the paragraphs the selection touches into a numbered list (ListNumberSpan),
// or back into plain paragraphs when they all are in one already. A new line typed at the end of
// a list item is another item.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BulletSpan;

import com.chinalwb.are.spans.ListNumberSpan;
import com.chinalwb.are.spans.Paragraphs;

public class ARE_ToolItem_ListNumber extends ARE_ToolItem_ParagraphStyle {

    public ARE_ToolItem_ListNumber(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    public void onClick() {
        int[] range = selectedParagraphs();
        if (range == null) {
            return;
        }
        Editable editable = editText.getEditableText();
        if (allParagraphsHave(editable, range[0], range[1], ListNumberSpan.class)) {
            removeFrom(editable, range[0], range[1], ListNumberSpan.class, span -> new ListNumberSpan());
            setChecked(false);
        } else {
            removeFrom(editable, range[0], range[1], BulletSpan.class, span -> new BulletSpan());
            removeFrom(editable, range[0], range[1], ListNumberSpan.class, span -> new ListNumberSpan());
            editable.setSpan(new ListNumberSpan(), range[0], range[1], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setChecked(true);
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (editText == null || selStart < 0) {
            return;
        }
        Editable editable = editText.getEditableText();
        int start = Paragraphs.start(editable, Math.min(selStart, selEnd));
        setChecked(!Paragraphs.spansOf(editable, start, Paragraphs.end(editable, start), ListNumberSpan.class).isEmpty());
    }
}
