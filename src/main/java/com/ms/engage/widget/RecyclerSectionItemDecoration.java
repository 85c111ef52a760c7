/*
 * Draws a header strip for each section of a RecyclerView. getItemOffsets reserves headerOffset
 * pixels above every row the callback marks as a section start, and onDrawOver paints one shared
 * TextView into each of those gaps. With sticky set, the topmost visible child also gets its
 * section's header, found by walking back to the section start, and that header is held at the
 * list's top edge. The header view is built on the first draw and reused, so its text and
 * measurement are set again before each paint.
 */
package com.ms.engage.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Section headers (such as a day's date) above the first row of each section of a list. With
 * sticky set the header of the section at the top stays pinned while its rows scroll.
 */
public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    /** Says where sections start and what their header reads. */
    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }

    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback callback;
    /**
     * Never attached to a window; it is only measured, laid out and drawn onto the canvas by hand.
     */
    private TextView headerView;

    public RecyclerSectionItemDecoration(int headerHeight, boolean sticky, SectionCallback callback) {
        this.headerOffset = headerHeight;
        this.sticky = sticky;
        this.callback = callback;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && callback.isSection(position)) {
            outRect.set(0, headerOffset, 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        TextView header = getHeaderView(parent);
        CharSequence previousHeader = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            boolean section = callback.isSection(position);
            // Only section starts get a header, except that in sticky mode the first visible child
            // also does, since the start of its section may have scrolled away.
            if (!section && !(sticky && i == 0)) {
                continue;
            }
            // A sticky top child that is not a section start takes its section's header, e.g. a
            // child at position 7, with sections starting at 0 and 5, shows position 5's header.
            CharSequence title = section || sticky ? callback.getSectionHeader(section ? position : findSectionStart(position)) : null;
            if (title == null || (previousHeader != null && previousHeader.toString().contentEquals(title))) {
                continue;
            }
            header.setText(title);
            // The detached view must be measured at the list's width and exactly headerOffset
            // high, then laid out, before it can draw.
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(headerOffset, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // The header sits in the gap above its row. With sticky set it is clamped to 0, e.g. a
            // child top of 20 with headerOffset 48 gives -28 and is drawn at 0, so it stays
            // pinned.
            int top = child.getTop() - headerOffset;
            if (sticky) {
                top = Math.max(0, top);
            }
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
            previousHeader = title;
        }
    }

    /**
     * Stops at 0 when no earlier start is found, so position 0 acts as a section start either way.
     */
    private int findSectionStart(int position) {
        int start = position;
        while (start > 0 && !callback.isSection(start)) {
            start--;
        }
        return start;
    }

    private TextView getHeaderView(RecyclerView parent) {
        if (headerView == null) {
            headerView = new TextView(parent.getContext());
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerOffset));
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
            headerView.setPadding(padding, 0, padding, 0);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            headerView.setTextColor(Color.DKGRAY);
            headerView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        return headerView;
    }
}
