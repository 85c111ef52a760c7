/*
 * Decorates an ExpandableListAdapter by forwarding each adapter method unchanged. It adds
 * getPinnedGroupView, which builds one extra group row kept outside the list for the pinned
 * header. The row is cached by group position and expanded state. The cache is dropped whenever
 * the wrapped adapter reports a change or invalidation, and those notifications are passed on to
 * this adapter's own observers, that is, the list.
 */
package com.ms.engage.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * Wraps a list's expandable adapter for a {@link PinnedHeaderExpandableListView}: it passes every
 * call to the wrapped adapter and also gives the group row drawn pinned at the list's top.
 */
public class PinnedHeaderExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The wrapped adapter; it supplies all data and row views.
     */
    private final ExpandableListAdapter adapter;
    /**
     * The pinned header row and the group and expanded state it was built for. -1 means no valid
     * group, which forces a rebuild.
     */
    private View pinnedView;
    private int pinnedGroup = -1;
    private boolean pinnedExpanded;

    public PinnedHeaderExpandableListAdapter(ExpandableListAdapter adapter) {
        this.adapter = adapter;
        // Registered once for this wrapper's lifetime. Resetting pinnedGroup makes the next pinned
        // request rebuild from fresh data even for the same position. Re-notifying lets the list
        // refresh its rows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                pinnedGroup = -1;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                pinnedGroup = -1;
                notifyDataSetInvalidated();
            }
        });
    }

    /** The group row for groupPosition to pin at the top, rebuilt only when the group or its expanded state changes. */
    View getPinnedGroupView(int groupPosition, boolean expanded, ViewGroup parent) {
        // A rebuild passes the old pinned view as convertView, so the wrapped adapter can rebind
        // it instead of inflating. This view is never handed to the list as a row.
        if (pinnedView == null || pinnedGroup != groupPosition || pinnedExpanded != expanded) {
            pinnedView = adapter.getGroupView(groupPosition, expanded, pinnedView, parent);
            pinnedGroup = groupPosition;
            pinnedExpanded = expanded;
        }
        return pinnedView;
    }

    @Override
    public int getGroupCount() {
        return adapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return adapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return adapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return adapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return adapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return adapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    /**
     * Rows inside the list go through the normal path, separate from the pinned view.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return adapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return adapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        adapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        adapter.onGroupCollapsed(groupPosition);
    }
}
