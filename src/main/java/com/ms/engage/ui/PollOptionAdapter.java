/*
 * RecyclerView adapter that lists poll options from pie chart entries, each row showing a colour
 * swatch and the entry's label. Tapping a row hands its entry to the chart selection listener, so
 * the list acts like selecting that slice.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.piechart.OnChartValueSelectedListener;
import com.ms.engage.widget.piechart.PieEntry;

import java.util.ArrayList;

class PollOptionAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; callers that change it must notify the adapter.
     */
    ArrayList<PieEntry> entries;
    Context context;
    OnChartValueSelectedListener listener;

    public PollOptionAdapter(Context context, ArrayList<PieEntry> entries, OnChartValueSelectedListener listener) {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollOptionViewHolder(LayoutInflater.from(context).inflate(R.layout.poll_option_item, parent, false));
    }

    class PollOptionViewHolder extends RecyclerView.ViewHolder {

        View color;
        EllipsizeTextView optionName;

        public PollOptionViewHolder(View itemView) {
            super(itemView);
            // The poll_option_item layout must contain the color and optionName views.
            color = itemView.findViewById(R.id.color);
            optionName = itemView.findViewById(R.id.optionName);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PollOptionViewHolder viewHolder = (PollOptionViewHolder) holder;
        PieEntry entry = entries.get(position);
        // Colours repeat every 10 options
        int colorPos = position;
        // Example: position 23 uses colour 3; positions 0 to 9 use their own index, so pieColors
        // needs at least 10 entries.
        if (position >= 10) {
            colorPos = position % 10;
        }
        viewHolder.color.setBackgroundResource(FeedDetailsView.pieColors[colorPos]);
        viewHolder.optionName.setText(entry.getLabel());
        // A new listener on each bind keeps a recycled row pointing at the entry it now shows.
        viewHolder.itemView.setOnClickListener(new PollOptionClickListener(this, entry));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

}
