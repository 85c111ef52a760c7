// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontColor (rich-text editor "are", not
// served by any registry): tapping it shows its ColorPickerView; the colour picked there becomes
// the font colour (ForegroundColorSpan) of the selection and of what is typed next.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.chinalwb.are.colorpicker.ColorPickerView;

public class ARE_ToolItem_FontColor extends ARE_ToolItem_CharacterStyle implements ColorPickerView.ColorPickerListener {

    private final ColorPickerView colorPicker;
    private int color;

    public ARE_ToolItem_FontColor(ColorPickerView colorPicker, Drawable icon, int checkedColor, String title) {
        super(icon, checkedColor);
        this.colorPicker = colorPicker;
        this.color = colorPicker.getmDefaultColor();
        colorPicker.setColorPickerListener(this);
        colorPicker.setContentDescription(title);
    }

    @Override
    public void onClick() {
        if (colorPicker.getVisibility() == android.view.View.VISIBLE) {
            colorPicker.setVisibility(android.view.View.GONE);
        } else {
            colorPicker.show();
        }
    }

    @Override
    public void onPickColor(int pickedColor) {
        color = pickedColor;
        if (editText == null) {
            return;
        }
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start >= 0 && start < end) {
            applyStyle(editText.getEditableText(), start, end);
        }
        // The default colour means plain text: nothing to carry on to typed text.
        setChecked(pickedColor != colorPicker.getmDefaultColor());
    }

    @Override
    protected Object newSpan() {
        return new ForegroundColorSpan(color);
    }

    @Override
    protected boolean isOfKind(Object span) {
        return span instanceof ForegroundColorSpan;
    }

    @Override
    protected Object copyOf(Object span) {
        return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
    }

    @Override
    protected boolean hasCurrentValue(Object span) {
        return ((ForegroundColorSpan) span).getForegroundColor() == color;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // The picked colour stays in force until another is picked.
    }
}
