// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontSize (rich-text editor "are",
// not served by any registry): tapping it offers a list of text sizes; the size chosen becomes the
// size (AbsoluteSizeSpan, dp) of the selection and of what is typed next.
package com.chinalwb.are.styles.toolitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.AbsoluteSizeSpan;

import androidx.appcompat.app.AlertDialog;

public class ARE_ToolItem_FontSize extends ARE_ToolItem_CharacterStyle {

    private static final int DEFAULT_SIZE = 18;
    private static final int[] SIZES = {12, 14, 16, 18, 20, 22, 24, 28, 32, 36};

    private final Context context;
    private int size = DEFAULT_SIZE;

    public ARE_ToolItem_FontSize(Drawable icon, Context context, int checkedColor) {
        super(icon, checkedColor);
        this.context = context;
    }

    @Override
    public void onClick() {
        String[] labels = new String[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = String.valueOf(SIZES[i]);
        }
        new AlertDialog.Builder(context)
                .setItems(labels, (dialog, which) -> pickSize(SIZES[which]))
                .show();
    }

    public void pickSize(int pickedSize) {
        size = pickedSize;
        if (editText == null) {
            return;
        }
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start >= 0 && start < end) {
            applyStyle(editText.getEditableText(), start, end);
        }
        setChecked(pickedSize != DEFAULT_SIZE);
    }

    @Override
    protected Object newSpan() {
        return new AbsoluteSizeSpan(size, true);
    }

    @Override
    protected boolean isOfKind(Object span) {
        return span instanceof AbsoluteSizeSpan;
    }

    @Override
    protected Object copyOf(Object span) {
        AbsoluteSizeSpan old = (AbsoluteSizeSpan) span;
        return new AbsoluteSizeSpan(old.getSize(), old.getDip());
    }

    @Override
    protected boolean hasCurrentValue(Object span) {
        return ((AbsoluteSizeSpan) span).getSize() == size;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // The chosen size stays in force until another is chosen.
    }
}
