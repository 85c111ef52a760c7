package com.ms.engage.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws section headers over a vertical list: room is left above the first row of each section
 * for its header, and the header of the section at the top stays pinned there until the next
 * section's header pushes it away.
 */
public class StickyHeadersItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeadersAdapter<RecyclerView.ViewHolder> headersAdapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    @SuppressWarnings("unchecked")
    StickyHeadersItemDecoration(StickyHeadersAdapter<?> headersAdapter, RecyclerView.Adapter<?> adapter, RecyclerView recyclerView) {
        this.headersAdapter = (StickyHeadersAdapter<RecyclerView.ViewHolder>) headersAdapter;
        if (adapter != null) {
            // Headers are rebuilt when the data changes, so their text follows the rows.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headerCache.clear();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    headerCache.clear();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    headerCache.clear();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    headerCache.clear();
                }
            });
        }
    }

    /** The header id of a row (the index bar of {@link IndexFastScrollRecyclerView} reads it). */
    long getHeaderId(int position) {
        return headersAdapter.getHeaderId(position);
    }

    private boolean startsSection(int position) {
        return position == 0 || headersAdapter.getHeaderId(position) != headersAdapter.getHeaderId(position - 1);
    }

    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = headersAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(headerId);
        if (holder == null) {
            holder = headersAdapter.onCreateViewHolder(parent);
            headersAdapter.onBindViewHolder(holder, position);
            View header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerCache.put(headerId, holder);
        }
        return holder.itemView;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() && startsSection(position)) {
            outRect.set(0, getHeaderView(parent, position).getHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        long lastDrawnId = Long.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount()) {
                continue;
            }
            long headerId = headersAdapter.getHeaderId(position);
            if (i != 0 && (headerId == lastDrawnId || !startsSection(position))) {
                continue;
            }
            lastDrawnId = headerId;
            View header = getHeaderView(parent, position);
            int top = i == 0 ? Math.max(0, child.getTop() - header.getHeight()) : child.getTop() - header.getHeight();
            if (i == 0) {
                // The pinned header is pushed up by the next section's header.
                int next = findNextSectionTop(parent, i, headerId, state);
                if (next != Integer.MIN_VALUE && next - header.getHeight() < top + header.getHeight()) {
                    top = next - 2 * header.getHeight();
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private int findNextSectionTop(RecyclerView parent, int from, long headerId, RecyclerView.State state) {
        for (int j = from + 1; j < parent.getChildCount(); j++) {
            View next = parent.getChildAt(j);
            int position = parent.getChildAdapterPosition(next);
            if (position != RecyclerView.NO_POSITION && position < state.getItemCount()
                    && headersAdapter.getHeaderId(position) != headerId) {
                return next.getTop();
            }
        }
        return Integer.MIN_VALUE;
    }
}
