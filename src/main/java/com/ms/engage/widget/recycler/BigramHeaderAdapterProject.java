/*
 * Supplies sticky section headers for a list of projects, grouping rows by the upper-cased first
 * character of each project name. getHeaderId returns that character's code as the group id,
 * falling back to the last computed id. onBindViewHolder shows the character, or "#" if reading it
 * throws.
 */
package com.ms.engage.widget.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Project;
import com.ms.engage.R;

import java.util.Vector;

public class BigramHeaderAdapterProject implements StickyHeadersAdapter<BigramHeaderAdapterProject.ViewHolder> {

    Vector<Project> items;
    /**
     * Static and shared by all instances of this class. Positions out of range, null items, and
     * names that are null or empty all return whatever id was computed last.
     */
    static long lastHeaderId;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView =  itemView.findViewById(R.id.title);
        }
    }

    public BigramHeaderAdapterProject(Vector<Project> items) {
        this.items = items;
    }

    @Override
    public long getHeaderId(int position) {
        try {
            if (position < items.size() && items.get(position) != null)
                lastHeaderId = items.get(position).getName().toUpperCase().subSequence(0, 1).hashCode();
        } catch (Exception e){
            e.printStackTrace();
        }
        return lastHeaderId;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, int position) {
        try{
            // Any exception here, such as a null item, a null name or an empty name, drops to the
            // catch, which shows "#".
            viewholder.titleView.setText(items.get(position).getName().toUpperCase().subSequence(0, 1));
        }catch (Exception e){
            e.printStackTrace();
            viewholder.titleView.setText("#");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.top_header, parent, false);
        return new ViewHolder(view);
    }
}
