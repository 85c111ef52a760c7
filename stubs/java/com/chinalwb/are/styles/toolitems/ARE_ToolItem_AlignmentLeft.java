// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_AlignmentLeft (rich-text editor
// "are", not served by any registry): one button for paragraph alignment. Tapping it offers left,
// centre and right; the choice aligns the paragraphs the selection touches (AlignmentSpan, none
// for left), and the button shows the icon of the alignment at the caret.
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import androidx.appcompat.app.AlertDialog;

import com.chinalwb.are.spans.Paragraphs;

import java.util.List;

public class ARE_ToolItem_AlignmentLeft extends ARE_ToolItem_ParagraphStyle {

    private final Drawable centerIcon;
    private final Drawable rightIcon;
    private final Context context;
    private final String[] labels;

    public ARE_ToolItem_AlignmentLeft(Drawable leftIcon, Drawable centerIcon, Drawable rightIcon, Context context,
                                      String leftLabel, String centerLabel, String rightLabel, int checkedColor) {
        super(leftIcon, checkedColor);
        this.centerIcon = centerIcon;
        this.rightIcon = rightIcon;
        this.context = context;
        this.labels = new String[]{leftLabel, centerLabel, rightLabel};
    }

    /**
     * Tapping offers left, centre and right in one dialog, unlike the library, where left, centre
     * and right are separate tool items (ARE_ToolItem_AlignmentLeft, ARE_ToolItem_AlignmentCenter,
     * ARE_ToolItem_AlignmentRight) and a tap applies only that item's own alignment.
     */
    @Override
    public void onClick() {
        new AlertDialog.Builder(context)
                .setItems(labels, (dialog, which) -> align(which == 1 ? Layout.Alignment.ALIGN_CENTER
                        : which == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL))
                .show();
    }

    public void align(Layout.Alignment alignment) {
        int[] range = selectedParagraphs();
        if (range == null) {
            return;
        }
        Editable editable = editText.getEditableText();
        removeFrom(editable, range[0], range[1], AlignmentSpan.class,
                span -> new AlignmentSpan.Standard(span.getAlignment()));
        if (alignment != Layout.Alignment.ALIGN_NORMAL) {
            editable.setSpan(new AlignmentSpan.Standard(alignment), range[0], range[1], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        showAlignment(alignment);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (editText == null || selStart < 0) {
            return;
        }
        Editable editable = editText.getEditableText();
        int start = Paragraphs.start(editable, Math.min(selStart, selEnd));
        List<AlignmentSpan> spans = Paragraphs.spansOf(editable, start, Paragraphs.end(editable, start), AlignmentSpan.class);
        showAlignment(spans.isEmpty() ? Layout.Alignment.ALIGN_NORMAL : spans.get(spans.size() - 1).getAlignment());
    }

    private void showAlignment(Layout.Alignment alignment) {
        if (view != null) {
            view.setImageDrawable(alignment == Layout.Alignment.ALIGN_CENTER ? centerIcon
                    : alignment == Layout.Alignment.ALIGN_OPPOSITE ? rightIcon : icon);
        }
        setChecked(alignment != Layout.Alignment.ALIGN_NORMAL);
    }
}
