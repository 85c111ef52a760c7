// Stand-in for com.chinalwb.are.colorpicker.ColorPickerView (rich-text editor "are", not served by
// any registry): a row of colour swatches. Picking one tells the listener (the font or background
// colour tool item); showing one picker hides its linked second picker.
package com.chinalwb.are.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ColorPickerView extends LinearLayout {

    /** Told of the colour the user picks. */
    public interface ColorPickerListener {
        void onPickColor(int color);
    }

    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA
    };

    private int mDefaultColor = Color.BLACK;
    private int selectedColor = Color.BLACK;
    private ColorPickerView secondColorPicker;
    private ColorPickerListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        int margin = size / 4;
        for (int color : COLORS) {
            View swatch = new View(context);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            circle.setStroke(1, Color.LTGRAY);
            swatch.setBackground(circle);
            swatch.setTag(color);
            swatch.setOnClickListener(v -> pickColor((Integer) v.getTag()));
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            addView(swatch, params);
        }
    }

    /** The colour picked before the user picks one. */
    public void setmDefaultColor(int color) {
        mDefaultColor = color;
        selectedColor = color;
    }

    public int getmDefaultColor() {
        return mDefaultColor;
    }

    public int getColor() {
        return selectedColor;
    }

    /** The other picker, hidden whenever this one is shown. */
    public void setSecondColorPicker(ColorPickerView secondColorPicker) {
        this.secondColorPicker = secondColorPicker;
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (secondColorPicker != null) {
            secondColorPicker.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
    }

    public void pickColor(int color) {
        selectedColor = color;
        if (listener != null) {
            listener.onPickColor(color);
        }
    }
}
