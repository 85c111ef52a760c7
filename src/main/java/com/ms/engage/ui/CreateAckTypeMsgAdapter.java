/*
 * Draws the AckType vector owned by CreateAckMsgScreen as rows with a title, a summary, and a
 * check mark on the checked entry only. The vector is held by reference, so the screen's flag
 * changes appear once it calls notifyDataSetChanged.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.R;

import java.util.Vector;

public class CreateAckTypeMsgAdapter extends BaseAdapter {
    private final Vector<CreateAckMsgScreen.AckType> types;
    private final LayoutInflater inflater;
    private final int layoutResId;

    /**
     * isSelected mirrors the checked flag of the row last bound to this holder.
     */
    public class Holder {
        public ImageView checkView;
        public TextView name;
        public boolean isSelected;
    }

    public CreateAckTypeMsgAdapter(Context ctx, int layoutResId, Vector<CreateAckMsgScreen.AckType> vOptions) {
        this.layoutResId = layoutResId;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.types = vOptions;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public String getItem(int position) {
        return types.get(position).title;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        Holder holder;

        if (cv == null) {
            // The row is inflated with no parent, so layout params from the root element are not
            // applied against the list.
            cv = inflater.inflate(layoutResId, null);
            holder = new Holder();
            TextView textView = cv.findViewById(R.id.ack_type_view);
            textView.setVisibility(View.VISIBLE);
            cv.findViewById(R.id.ack_summary_view).setVisibility(View.VISIBLE);
            holder.name = textView;
            ImageView imageView = cv.findViewById(R.id.custom_status_checked_view);
            imageView.setVisibility(View.VISIBLE);
            holder.checkView = imageView;
            cv.setTag(holder);
        } else {
            holder = (Holder) cv.getTag();
        }

        String o = getItem(position);
        holder.name.setText(o);
        // The summary view is not kept in the holder, so it is looked up again on every bind.
        TextView summaryView = cv.findViewById(R.id.ack_summary_view);

        summaryView.setText(types.get(position).summary);

        // Both branches set visibility because a recycled row may still show the previous row's
        // check mark.
        if (types.get(position).checked) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.isSelected = true;
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.isSelected = false;
        }

        return cv;
    }
}
