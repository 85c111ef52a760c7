/*
 * A toro Container that watches its adapter and shows a separate empty view whenever the item
 * count is zero, hiding that view otherwise. setAdapter moves one shared data observer from the
 * old adapter to the new one. Every change, insert or remove notification, plus each setAdapter
 * and setEmptyView call, reruns checkIfEmpty. setVisibility ignores a request to hide the list
 * while the adapter has no items.
 */
package com.ms.engage.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.widget.Container;

public class EmptyRecyclerView extends Container {

    protected View emptyView;

    /**
     * Only notifications that can change the item count are handled. Range-changed and moved
     * events do not trigger a recheck.
     */
    protected final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void checkIfEmpty() {
        // Does nothing until both an empty view and an adapter are present, so the order of
        // setEmptyView and setAdapter does not matter. Whichever comes second performs the first
        // check.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        Log.e("", "onChildDetachedFromWindow: ");
        try {
            // If the toro Container throws while detaching a child, the exception is logged. A
            // ToroPlayer child is then released directly, and any failure of that release is also
            // caught.
            super.onChildDetachedFromWindow(child);
        } catch (Exception e) {
            e.printStackTrace();
            if (child instanceof ToroPlayer){
                try {
                    ((ToroPlayer) child).release();
                }catch (Exception innerException){
                    innerException.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering from the old adapter first means one observer is never attached to two
            // adapters at once.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }

        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    @Override
    public void setVisibility(int visibility) {
        // A GONE request is dropped while an adapter exists and reports zero items. Every other
        // value, or a GONE request with items present, passes to the superclass.
        if (visibility == GONE && getAdapter() != null && getAdapter().getItemCount() == 0)
            return;
        super.setVisibility(visibility);
    }

}
