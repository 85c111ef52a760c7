/*
 * Feeds the team drawer's list from parallel lists of titles and glyph ids. getView binds the row
 * at a position from both lists, colours the row at selectedIndex, and shows the landing marker
 * where a title matches landingPage. The title is stored as the row's tag.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

/**
 * Rows of a team's side drawer: one module each (its label and glyph). The row of the selected
 * module is highlighted and the team's landing module is marked. Each row carries its label as tag,
 * which the drawer's click handler compares with the module names.
 */
public class RHSCustomOptionAdapter extends BaseAdapter {

    private final ArrayList<String> titles;
    private final ArrayList<Integer> icons;
    /**
     * Fixed at construction; showing a different selection needs a new adapter.
     */
    private final int selectedIndex;
    private final Activity activity;
    /**
     * Never null: setLandingPage maps null to "", and the redraw shows the marker at once.
     */
    private String landingPage = "";

    public RHSCustomOptionAdapter(ArrayList<String> titles, ArrayList<Integer> icons, int selectedIndex, Activity activity) {
        this.titles = titles;
        this.icons = icons;
        this.selectedIndex = selectedIndex;
        this.activity = activity;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage == null ? "" : landingPage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows titles; icons may be shorter.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(activity).inflate(R.layout.rhs_option_item, parent, false);
        String title = titles.get(position);
        TextView name = view.findViewById(R.id.option_name);
        TextAwesome icon = view.findViewById(R.id.option_icon);
        name.setText(title);
        // A missing or zero glyph hides the icon but keeps its space, so the labels stay aligned.
        Integer glyph = position < icons.size() ? icons.get(position) : null;
        if (glyph != null && glyph != 0) {
            icon.setText(glyph);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        boolean selected = position == selectedIndex;
        // The selected row uses the theme colour and the others use black, for both label and
        // icon.
        int color = selected ? MAThemeUtil.INSTANCE.getThemeColor(activity) : ContextCompat.getColor(activity, R.color.black);
        name.setTextColor(color);
        icon.setTextColor(color);
        // Matched ignoring case, so "Wall" and "wall" both mark the row.
        view.findViewById(R.id.landing_icon).setVisibility(title != null && title.equalsIgnoreCase(landingPage) ? View.VISIBLE : View.GONE);
        // Click handling reads this tag to find the module.
        view.setTag(title);
        return view;
    }
}
