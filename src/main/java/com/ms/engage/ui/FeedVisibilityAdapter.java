/*
 * Backs a single-choice list of string options where each row shows the option's title and a radio
 * button that is checked only at the position given at construction. The context is held through a
 * SoftReference and used to inflate the caller's row layout, which must contain category_txt,
 * category_txt_layout and category_selection_btn.
 */
package com.ms.engage.ui;

import com.ms.engage.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;


import java.lang.ref.SoftReference;

public class FeedVisibilityAdapter extends BaseAdapter {
    private final String[] options;
    private final SoftReference<Context> contextRef;
    private final int layoutResId;
    /**
     * Fixed for the adapter's life; a value outside 0 to count-1 leaves every button unchecked.
     */
    private final int selectedPosition;

    public FeedVisibilityAdapter(Context context, int layoutResId, String[] categories,int selectedPosition) {
        this.layoutResId = layoutResId;
        this.contextRef = new SoftReference<>(context);
        this.options = categories;
        this.selectedPosition = selectedPosition;
    }

    public int getCount() {
        return this.options.length;
    }

    public String getItem(int position) {
        return options[position];
    }

    public long getItemId(int position) {
        return (long) position;
    }

    // Holding Optimization
    static class CategoryViewHolder {
        TextView titleText;
        RadioButton radioButton;
        View layoutView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(contextRef.get()).inflate(layoutResId, parent, false);
            holder = new CategoryViewHolder();
            holder.titleText = convertView.findViewById(R.id.category_txt);
            holder.layoutView = convertView.findViewById(R.id.category_txt_layout);
            holder.radioButton = convertView.findViewById(R.id.category_selection_btn);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }


        holder.titleText.setVisibility(View.VISIBLE);
        // The alternative container is hidden and the plain title shown on every row.
        holder.layoutView.setVisibility(View.GONE);
        holder.titleText.setText(options[position]);

        holder.radioButton.setVisibility(View.VISIBLE);

       // Both branches set the state, so a recycled row never keeps another row's check.
       if(position == selectedPosition){
           holder.radioButton.setChecked(true);
       }else{
           holder.radioButton.setChecked(false);
       }

        return convertView;
    }
}
