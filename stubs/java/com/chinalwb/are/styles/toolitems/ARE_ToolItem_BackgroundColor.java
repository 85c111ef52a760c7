// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_BackgroundColor (rich-text editor "are", not
// served by any registry): tapping it shows its ColorPickerView; the colour picked there becomes
// the background colour (BackgroundColorSpan) of the selection and of what is typed next.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.style.BackgroundColorSpan;

import com.chinalwb.are.colorpicker.ColorPickerView;

public class ARE_ToolItem_BackgroundColor extends ARE_ToolItem_Color {

    public ARE_ToolItem_BackgroundColor(ColorPickerView colorPicker, Drawable icon, int checkedColor, String title) {
        super(colorPicker, icon, checkedColor, title);
    }

    @Override
    protected Object newSpan() {
        return new BackgroundColorSpan(color);
    }

    @Override
    protected boolean isOfKind(Object span) {
        return span instanceof BackgroundColorSpan;
    }

    @Override
    protected Object copyOf(Object span) {
        return new BackgroundColorSpan(((BackgroundColorSpan) span).getBackgroundColor());
    }

    @Override
    protected boolean hasCurrentValue(Object span) {
        return ((BackgroundColorSpan) span).getBackgroundColor() == color;
    }
}
