// Stand-in for com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontColor (rich-text editor "are", not
// served by any registry): tapping it shows its ColorPickerView; the colour picked there becomes
// the font colour (ForegroundColorSpan) of the selection and of what is typed next.
package com.chinalwb.are.styles.toolitems;

import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.chinalwb.are.colorpicker.ColorPickerView;

public class ARE_ToolItem_FontColor extends ARE_ToolItem_Color {

    public ARE_ToolItem_FontColor(ColorPickerView colorPicker, Drawable icon, int checkedColor, String title) {
        super(colorPicker, icon, checkedColor, title);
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
}
