/*
 * Draws a thin light grey line above each row the callback marks. getItemOffsets reserves that
 * line's height above the row, and onDraw fills the gap with a rectangle across the list's width
 * inside its horizontal padding.
 */
package com.ms.engage.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A thin line above each row its callback names (rows within one section, such as one day). */
public class RecyclerSectionItemDecorationDivider extends RecyclerView.ItemDecoration {

    /** Says which rows get a line above them. */
    public interface SectionCallback {
        boolean isSection(int position);
    }

    private final SectionCallback callback;
    private final Paint paint = new Paint();

    public RecyclerSectionItemDecorationDivider(SectionCallback callback) {
        this.callback = callback;
        paint.setColor(Color.parseColor("#E0E0E0"));
    }

    private int height(RecyclerView parent) {
        // One density-independent pixel rounded to whole pixels, e.g. 3 px at density 2.75. The
        // max keeps the line at least 1 px if density rounds to 0.
        return Math.max(1, Math.round(parent.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && callback.isSection(position)) {
            outRect.set(0, height(parent), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int height = height(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // onDraw runs beneath the rows, so the line shows only in the gap that getItemOffsets
            // left. Both use the same height, which keeps the line aligned with the gap.
            if (position != RecyclerView.NO_POSITION && callback.isSection(position)) {
                int top = child.getTop() - height;
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), child.getTop(), paint);
            }
        }
    }
}
