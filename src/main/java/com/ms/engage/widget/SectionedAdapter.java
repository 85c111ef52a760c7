/*
 * Flattens a list of sections into one list adapter. Each section adds a header row plus its own
 * adapter's rows, so every position lookup walks the sections and subtracts count + 1 per section
 * until the position falls inside one. Header rows get view type 0 and are disabled. Child rows
 * get their adapter's type shifted past the types of all earlier sections. One shared observer,
 * registered on each child adapter, turns the child's changes into changes of this adapter. The
 * static map of checked rows is shared by every instance and keyed by section value.
 */
package com.ms.engage.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A list adapter made of sections, each a header row (drawn by the subclass) followed by the rows
 * of the section's own adapter. Rows checked in a section are kept in {@link #hashMap} under the
 * section's value, so they survive the rows being rebuilt.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    /**
     * Type 0 is kept for headers; child types start at 1.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    /** Checked row positions per section value. */
    public static HashMap<Integer, HashSet<Integer>> hashMap = new HashMap<>();

    /** The sections in list order. */
    protected final List<Section> sections = new ArrayList<>();

    /** One section: its caption, its rows' adapter and its value. */
    protected static class Section {
        private String caption;
        private final Adapter adapter;
        private final Integer sectionValue;

        Section(String caption, Adapter adapter, Integer sectionValue) {
            this.caption = caption;
            this.adapter = adapter;
            this.sectionValue = sectionValue;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public Adapter getAdapter() {
            return adapter;
        }

        public Integer getSectionValue() {
            return sectionValue;
        }
    }

    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** The header view of section index, showing caption. */
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer sectionValue);

    /** Appends a section; its checked rows are kept under sectionValue. */
    public void addSection(String caption, Adapter adapter, int sectionValue) {
        sections.add(new Section(caption, adapter, sectionValue));
        // An existing set for the same value is kept, so a section added again after a rebuild
        // keeps its checked rows.
        if (!hashMap.containsKey(sectionValue)) {
            hashMap.put(sectionValue, new HashSet<>());
        }
        // Without this, changes inside a section's adapter would not refresh the combined list.
        adapter.registerDataSetObserver(sectionObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            // The + 1 is the section's header row, e.g. sections of 3 and 2 rows give 7 positions.
            total += section.adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Section section : sections) {
            if (position == 0) {
                return section;
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                return section.adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the header type and adds every section's own type count, so the total
        // covers each offset that getItemViewType can return.
        int total = 1;
        for (Section section : sections) {
            total += section.adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Section section : sections) {
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                // The child's type is offset past the header type and all earlier sections' types.
                // For example, with two sections of 2 types each, type 1 in the second section
                // becomes 3 + 1 = 4.
                return typeOffset + section.adapter.getItemViewType(position - 1);
            }
            position -= size;
            typeOffset += section.adapter.getViewTypeCount();
        }
        // Positions past the end get IGNORE_ITEM_VIEW_TYPE, which the list does not recycle.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = 0;
        for (Section section : sections) {
            if (position == 0) {
                return getHeaderView(section.caption, index, convertView, parent, section.sectionValue);
            }
            int size = section.adapter.getCount() + 1;
            if (position < size) {
                return section.adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            // Counts sections so getHeaderView learns which one it is drawing.
            index++;
        }
        return null;
    }
}
