/*
 * Supplies sticky section headers for a list of users, grouping rows by the upper-cased first
 * character of each name. getHeaderId turns that character into a group id, and onBindViewHolder
 * shows the character itself, or "#" when the name is null or empty.
 */
package com.ms.engage.widget.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;

import java.util.Vector;

public class BigramHeaderAdapterColleague implements StickyHeadersAdapter<BigramHeaderAdapterColleague.ViewHolder> {

    Vector<EngageUser> items;
    /**
     * Static, so all instances of this class share it. A position whose id cannot be computed
     * returns the last id that was computed, so that row joins the group before it.
     */
    static long lastHeaderId;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView =  itemView.findViewById(R.id.title);
        }
    }

    public BigramHeaderAdapterColleague(Vector<EngageUser> items) {
        this.items = items;
    }

    @Override
    public long getHeaderId(int position) {
        try {
            // A one-character String hashes to its char code, so the id equals that code. For
            // example, "alice" gives "A", which gives 65. An empty name makes subSequence throw,
            // and the catch keeps the previous id.
            if (items.size() > position && items.get(position) != null)
                lastHeaderId = items.get(position).getName().toUpperCase().subSequence(0, 1).hashCode();
        } catch (Exception e){
            e.printStackTrace();
        }
        return lastHeaderId;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, int position) {
        // "#" is set first so that a recycled holder never keeps an earlier letter when the name
        // is null or empty.
        viewholder.titleView.setText("#");
        if(items.get(position) != null && items.get(position).getName() != null && items.get(position).getName().length() != 0)
            viewholder.titleView.setText(items.get(position).getName().toUpperCase().subSequence(0, 1));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.top_header, parent, false);
        return new ViewHolder(view);
    }
}
