package com.ms.engage.widget.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.widget.ImageView;

/** Helpers of the colour picker: swatch drawing, reading a colour array, opening the dialog. */
public final class ColorUtils {

    private static final String TAG = "ColorUtils";

    private ColorUtils() {
    }

    /**
     * Shows color on the swatch view in the given shape; a selected swatch gets a white inner ring
     * inside a dark outline.
     */
    public static void setColorViewValue(ImageView view, int color, boolean selected, ColorShape shape) {
        if (view == null) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable fill = new GradientDrawable();
        fill.setShape(GradientDrawable.RECTANGLE);
        fill.setCornerRadius(2 * density);
        fill.setColor(color);
        if (!selected) {
            fill.setStroke(Math.max(1, Math.round(density)), darker(color));
            view.setImageDrawable(fill);
            return;
        }
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.RECTANGLE);
        ring.setCornerRadius(2 * density);
        ring.setColor(Color.TRANSPARENT);
        ring.setStroke(Math.round(2 * density), Color.WHITE);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{fill, ring});
        int inset = Math.round(3 * density);
        layers.setLayerInset(1, inset, inset, inset, inset);
        view.setImageDrawable(layers);
    }

    /** The colours of an array resource: an integer or colour array, or an array of "#rrggbb" strings. */
    public static int[] extractColorArray(int arrayResId, Context context) {
        Resources resources = context.getResources();
        try {
            String[] values = resources.getStringArray(arrayResId);
            int[] colors = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                colors[i] = Color.parseColor(values[i]);
            }
            return colors;
        } catch (RuntimeException e) {
            Log.d(TAG, "not a string colour array, reading integers: " + e.getMessage());
        }
        return resources.getIntArray(arrayResId);
    }

    /**
     * Opens the picker with colors in numColumns columns, the selectedColor marked, and the title
     * shown when showTitle is set.
     */
    public static void showDialog(Context context, ColorDialog.OnColorSelectedListener listener, String tag, int numColumns,
                                  ColorShape shape, int[] colors, int selectedColor, boolean showTitle, String title) {
        new ColorDialog(context, listener, tag, numColumns, shape, colors, selectedColor, showTitle ? title : null).show();
    }

    private static int darker(int color) {
        return Color.rgb((int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
    }
}
