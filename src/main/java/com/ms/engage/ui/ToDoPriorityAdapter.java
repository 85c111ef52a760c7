/*
 * Lists to-do priorities as single-choice rows for a ListView-style widget, each row showing the
 * priority name beside a radio button. The caller passes the row layout, the list and the position
 * to show as chosen. getView inflates a row or reuses one, keeps its child views in a
 * CategoryViewHolder, hides the icon and text layout, and checks the radio button only on the row
 * whose position equals that fixed selection.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ToDoPriorityAdapter extends BaseAdapter {
    private final int mItemLayoutRes;
    /**
     * Held as a soft reference, so the adapter does not keep the context alive; get() can return
     * null once the context is collected.
     */
    private final SoftReference<Context> mCtx;
    private final ArrayList<ToDoItem.Priority> priorities;
    /**
     * Fixed for the adapter's whole life; a value outside 0..getCount()-1, such as -1, leaves
     * every radio button unchecked.
     */
    private final int selectedPosition;

    public ToDoPriorityAdapter(Context context, int resource, ArrayList<ToDoItem.Priority> projects, int selectedPosition) {
        mItemLayoutRes = resource;
        mCtx = new SoftReference<>(context);
        priorities=projects;
        this.selectedPosition=selectedPosition;
    }
    public int getCount() {
        return priorities.size();
    }

    public ToDoItem.Priority getItem(int position) {
        return this.priorities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mCtx.get()).inflate(mItemLayoutRes, parent, false);
            holder = new CategoryViewHolder();
            holder.iconView = convertView.findViewById(R.id.category_icon);
            holder.label = (TextView) convertView.findViewById(R.id.category_txt);
            holder.textLayout = convertView.findViewById(R.id.category_txt_layout);
            holder.selectionButton = (RadioButton) convertView.findViewById(R.id.category_selection_btn);
            // The tint is applied once, when the row is first inflated, and reused rows keep it.
            MAThemeUtil.INSTANCE.setRadioColor(holder.selectionButton);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        holder.iconView.setVisibility(View.GONE);
        holder.label.setVisibility(View.VISIBLE);
        holder.textLayout.setVisibility(View.GONE);

        holder.label.setText(this.priorities.get(position).name);
        holder.selectionButton.setVisibility(View.VISIBLE);

        // The Priority is stored under its own key so the holder in the default tag stays in
        // place, and a click handler can read the Priority back from the row view.
        convertView.setTag(R.id.about_list, this.priorities.get(position));

        // Both branches set the state because a reused row may still be checked from an earlier
        // position; with selectedPosition 2, only row 2 shows as checked.
        if(position == selectedPosition){
            holder.selectionButton.setChecked(true);
        } else {
            holder.selectionButton.setChecked(false);
        }

        return convertView;
    }

    static class CategoryViewHolder {
        TextView label;
        View textLayout;
        View iconView;
        RadioButton selectionButton;
    }
}
