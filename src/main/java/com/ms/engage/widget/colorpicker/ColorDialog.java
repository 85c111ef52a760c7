/*
 * Shows a grid of colour swatches inside an AlertDialog and reports the tapped colour. The
 * package-private constructor only stores its arguments, and show() does all the work: it builds a
 * GridView, fills it through an adapter that reads from colors, and attaches a click handler. That
 * handler passes the tapped colour and the tag to the listener, then dismisses the dialog held in
 * the dialog field. ColorUtils.showDialog creates an instance and calls show() straight away.
 */
package com.ms.engage.widget.colorpicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog of colour swatches in a grid; the picked colour goes to the
 * {@link OnColorSelectedListener} with the dialog's tag, and the dialog closes.
 */
public class ColorDialog {

    /** Told which colour was picked, with the tag the dialog was opened with. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color, String tag);
    }

    private final Context context;
    private final OnColorSelectedListener listener;
    private final String tag;
    private final int numColumns;
    private final ColorShape shape;
    private final int[] colors;
    private final int selectedColor;
    private final String title;
    /**
     * Stays null until show() builds the dialog. The click handler dismisses through it.
     */
    private AlertDialog dialog;

    ColorDialog(Context context, OnColorSelectedListener listener, String tag, int numColumns, ColorShape shape,
                int[] colors, int selectedColor, String title) {
        this.context = context;
        this.listener = listener;
        this.tag = tag;
        this.numColumns = numColumns;
        this.shape = shape;
        // A null array becomes empty, so the adapter's count and indexing never see null. The grid
        // then shows no swatches.
        this.colors = colors != null ? colors : new int[0];
        this.selectedColor = selectedColor;
        this.title = title;
    }

    void show() {
        // Converts 8 dp to pixels. For example, density 2.0 gives 16 px between cells and 32 px of
        // padding.
        int spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        // Clamped so that a column count of zero or less still gives one column.
        grid.setNumColumns(Math.max(1, numColumns));
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int position) {
                return colors[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid offers one, otherwise creates a new
                // one.
                ImageView swatch = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
                // Each swatch is 40 dp square, for example 120 px at density 3.0.
                int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
                swatch.setLayoutParams(new GridView.LayoutParams(size, size));
                // A swatch is marked when its value equals selectedColor exactly, so duplicate
                // entries of that colour are all marked.
                ColorUtils.setColorViewValue(swatch, colors[position], colors[position] == selectedColor, shape);
                return swatch;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onColorSelected(colors[position], tag);
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(grid);
        // The title is set only when it is non-null and non-empty. ColorUtils.showDialog passes
        // null when showTitle is false.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // The field is assigned before the dialog is shown, so it is set by the time the user can
        // tap a swatch.
        dialog = builder.create();
        dialog.show();
    }
}
