/*
 * Backs an auto-complete field with a list of domain names, narrowing it as the user types. The
 * constructor keeps the caller's list as the shown data and copies it into allItems as the full
 * source. DomainFilter builds matches from allItems on a background pass, and publishResults swaps
 * them into data. getCount and getItem read data, so the drop-down shows whichever list was last
 * published. setData grows allItems and shows it whole.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

/**
 * A custom adapter for showing domain names.
 */
public class CustomArrayAdapter extends ArrayAdapter {

    /**
     * The list the adapter currently shows; getCount and getItem read this rather than the list
     * handed to the superclass.
     */
    ArrayList<String> data = new ArrayList<String>();
    /**
     * Every known domain; each filter pass searches this list, never the narrowed data.
     */
    ArrayList<String> allItems = null; // Original Values
    private DomainFilter filter;
    private Context context;
    /**
     * May be null, in which case the drop-down height is left unchanged.
     */
    private AutoCompleteTextView dropDownView = null;

    public CustomArrayAdapter(Context context, int resourceId, ArrayList<String> items, AutoCompleteTextView autoTextView) {
        super(context, resourceId, items);
        this.context = context;
        this.data = items;

        // A separate copy, so later replacing data with a filter result leaves the full list
        // intact.
        this.allItems = new ArrayList<String>(this.data);
        this.dropDownView = autoTextView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DomainFilter getFilter() {
        // Created once on first request and reused afterwards.
        if (filter == null)
            filter = new DomainFilter();
        return filter;
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    /**
     * Appends to the full list rather than replacing it, and shows that list. Afterwards data points
     * at allItems, so the two lists are one object until the next filter result replaces data.
     */
    public void setData(ArrayList<String> list) {
        if (list != null) {
            if (allItems == null)
                allItems = new ArrayList<String>();
            allItems.addAll(list);

            data = allItems;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Custom Filter class.
     * Here we implement the filter logic
     *
     */
    public class DomainFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // A null constraint becomes a single space, which trims to empty and so falls into the
            // branch that returns the full list.
            String valueText = constraint == null ? " " : constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            int count;
            if (!TextUtils.isEmpty(valueText.trim())) {
                ArrayList<String> filteredData = new ArrayList<String>();
                if (!allItems.isEmpty()) {
                    for (int index = 0; index < allItems.size(); index++) {
                        String str = allItems.get(index);
                        // Splits on literal dots, since split takes a regular expression;
                        // "chat.abc.net" gives "chat", "abc" and "net".
                        String[] strArray = str.split("\\.");
                        boolean found = false;
                        if (strArray != null && strArray.length == 1 && strArray[0].startsWith(valueText)) {
                            found = true;

                        } else {

                            for (int i = 0; i < strArray.length; i++) {
                                // A domain is kept if any segment starts with the typed text:
                                // typing "ab" matches "chat.abc.net" through its "abc" segment.
                                if (strArray[i].startsWith(valueText) || strArray[i].equalsIgnoreCase(valueText)) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            filteredData.add(str);
                        }
                    }
                }
                if (filteredData.size() == 0) {
                    // Null values make publishResults skip the update, so the previous list stays
                    // visible when nothing matches.
                    result.values = null;
                    result.count = 0;
                    return result;
                }
                result.values = filteredData;
                count = filteredData.size();
            } else {
                result.values = allItems;
                count = allItems.size();
            }
            result.count = count;

            return result;
        }


        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replace the shown data with the filter results
            if (results.values != null) {
                data = (ArrayList<String>) results.values;
                int count = results.count;
                if (data.size() > 0) {
                    // Three or fewer matches let the drop-down wrap its content; four or more cap
                    // it at the height Utility.convertPixelToDP returns for 150.
                    if (data.size() <= 3) {
                        if (dropDownView != null)
                            dropDownView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (dropDownView != null)
                            dropDownView.setDropDownHeight(Utility.convertPixelToDP(context, 150));
                    }
                }
                notifyDataSetChanged();
            }

        }
    }

}
