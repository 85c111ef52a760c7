// The colour tool items of the stand-in (font and background colour): tapping one shows its ColorPickerView; the
// colour picked there is applied to the selection through the subclass's span.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;

import com.chinalwb.are.colorpicker.ColorPickerView;

abstract class ARE_ToolItem_Color extends ARE_ToolItem_CharacterStyle implements ColorPickerView.ColorPickerListener {

    private final ColorPickerView colorPicker;
    protected int color;

    ARE_ToolItem_Color(ColorPickerView colorPicker, Drawable icon, int checkedColor, String title) {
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
    public void onSelectionChanged(int selStart, int selEnd) {
        // The picked colour stays in force until another is picked.
    }
}
