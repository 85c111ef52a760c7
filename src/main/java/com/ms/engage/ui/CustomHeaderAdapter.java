/*
 * Supplies the rows of a header list, each showing a title with an optional icon and a marker on
 * the selected entry. The first row's title gets a count appended when badgeCount is positive. For
 * one app type, getView also attaches a touch handler that dims the row while pressed and reports
 * a release as an item click to the listener passed in. updateSelecPosition moves the marker by
 * redrawing every row.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.EngageApp;
import com.ms.engage.R;

/**
 * Adapter for the custom header items.
 *
 */
public class CustomHeaderAdapter extends ArrayAdapter<String> {
    /**
     * Indexed by row position, as is icons when non-null, so icons needs at least as many entries
     * as titles.
     */
    String[] titles = null;
    int[] icons = null;
    /**
     * Position of the row that shows the selection marker; -1 marks no row.
     */
    public int selected = -1;
    Context context;
    int layoutRes;
    int badgeCount = -1;
    AdapterView.OnItemClickListener itemClickListener;

    public CustomHeaderAdapter(Context context, int layoutId, String[] titles, int[] icons, int selected, int badgeCount,
                               AdapterView.OnItemClickListener itemClickListener) {

        super(context, layoutId, titles);
        this.context = context;
        this.layoutRes = layoutId;
        this.titles = titles;
        this.icons = icons;
        this.selected = selected;
        this.badgeCount = badgeCount;
        this.itemClickListener = itemClickListener;
    }
    /**
     * Creates the view for each header item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View layout = inflater.inflate(layoutRes, parent, false);

        TextView textView = (TextView) layout.findViewById(R.id.txtHeader);
        String mTitle = null;
        if (position == 0 && badgeCount > 0) {
            // Only the first row carries the badge, for example a title "Inbox" with a count of 4
            // shows "Inbox (4)".
            mTitle = titles[position] + " (" + badgeCount + ")";
        } else {
            mTitle = titles[position];
        }
        textView.setText(mTitle);

        ImageView imgMsgHeader = (ImageView) layout.findViewById(R.id.msgHeader);
        if (icons != null) {
            imgMsgHeader.setVisibility(View.VISIBLE);
            imgMsgHeader.setImageResource(icons[position]);
        } else
            imgMsgHeader.setVisibility(View.GONE);

        ImageView imgHeader = (ImageView) layout.findViewById(R.id.imgHeader);
        // The marker is only ever made visible here; unselected rows keep whatever visibility the
        // layout defines.
        if (selected == position) {
            imgHeader.setVisibility(View.VISIBLE);
        }
        // The touch handler reads this tag back to report which position was tapped.
        layout.setTag(position);

        if (EngageApp.getAppType() == 6) {
            layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                                v.animate().setDuration(40).alpha(0.3f);
                            // Returning true on press keeps the later release and cancel events
                            // coming to this handler.
                            return true;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                                v.animate().setDuration(40).alpha(1.0f);

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (itemClickListener != null) {
                                    // The parent is cast to AdapterView, and -1 is passed as the
                                    // row id.
                                    itemClickListener.onItemClick((AdapterView<?>) v.getParent(), v, (int) v.getTag(), -1);
                                }
                            }
                    }

                    return false;
                }
            });
        }
        return layout;
    }

    /**
     * Method to update selected position
     * @param selectedPosition the newly selected position
     */
    public void updateSelecPosition(int selectedPosition) {
        this.selected = selectedPosition;
        // Redrawing runs getView again, so the marker moves to the new row.
        notifyDataSetChanged();
    }

}
