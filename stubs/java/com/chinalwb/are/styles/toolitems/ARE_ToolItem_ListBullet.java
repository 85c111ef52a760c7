// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListBullet (rich-text editor "are", not
// served by any registry): turns the paragraphs the selection touches into a bullet list (BulletSpan),
// or back into plain paragraphs when they all are in one already. A new line typed at the end of
// a list item is another item.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.BulletSpan;

import com.chinalwb.are.spans.ListNumberSpan;
import com.chinalwb.are.spans.Paragraphs;

public class ARE_ToolItem_ListBullet extends ARE_ToolItem_ParagraphStyle {

    public ARE_ToolItem_ListBullet(Drawable icon, int checkedColor) {
        super(icon, checkedColor);
    }

    @Override
    public void onClick() {
        int[] range = selectedParagraphs();
        if (range == null) {
            return;
        }
        Editable editable = editText.getEditableText();
        if (allParagraphsHave(editable, range[0], range[1], BulletSpan.class)) {
            removeFrom(editable, range[0], range[1], BulletSpan.class, span -> new BulletSpan());
            setChecked(false);
        } else {
            removeFrom(editable, range[0], range[1], ListNumberSpan.class, span -> new ListNumberSpan());
            removeFrom(editable, range[0], range[1], BulletSpan.class, span -> new BulletSpan());
            editable.setSpan(new BulletSpan(), range[0], range[1], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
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
        setChecked(!Paragraphs.spansOf(editable, start, Paragraphs.end(editable, start), BulletSpan.class).isEmpty());
    }
}
