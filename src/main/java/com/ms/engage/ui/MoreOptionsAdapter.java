package com.ms.engage.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

/**
 * Rows of a short option list (mute durations, filters, ...): one label each, the label's string
 * resource as the row's tag. The row at the selected position is shown selected.
 */
public class MoreOptionsAdapter extends BaseAdapter {

    private final Context context;
    private final int[] labels;
    private int selPosition;
    private int textColorRes;
    private boolean centered;

    /** Labels drawn in the given colour (a colour or colour state list resource). */
    public MoreOptionsAdapter(Context context, int[] labels, int textColorRes) {
        this.context = context;
        this.labels = labels;
        this.textColorRes = textColorRes;
        this.selPosition = -1;
    }

    /** Labels with selPosition selected (-1 for none), centred when asked. */
    public MoreOptionsAdapter(Context context, int[] labels, int selPosition, boolean centered) {
        this.context = context;
        this.labels = labels;
        this.selPosition = selPosition;
        this.centered = centered;
    }

    public void setSelPosition(int position) {
        selPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = UiUtility.dpToPx(context, 12f);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(centered ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
        row.setText(context.getString(labels[position], "")); // a label with a placeholder reads as its tab does
        row.setTag(labels[position]);
        if (textColorRes != 0) {
            ColorStateList colors = ContextCompat.getColorStateList(context, textColorRes);
            if (colors != null)
                row.setTextColor(colors);
        } else {
            row.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        row.setSelected(position == selPosition);
        return row;
    }
}
