package com.ms.engage.widget.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a parent row of an expandable list: a tap on the row expands or collapses its
 * children (a screen may give the row another click listener instead).
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    /** Told when the row is tapped, to expand or collapse it. */
    public interface ParentListItemExpandCollapseListener {
        void onParentToggled(int adapterPosition);
    }

    private ParentListItemExpandCollapseListener toggleListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (toggleListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                toggleListener.onParentToggled(getAdapterPosition());
            }
        });
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        toggleListener = listener;
    }
}
