/*
 * Pairs a parent item with a mutable expanded flag, which starts from the item's initial state and
 * is flipped by the adapter on toggle. With a null item, the wrapper starts collapsed and reports
 * null children.
 */
package com.ms.engage.widget.expandablerecyclerview.Model;

import java.util.List;

/** A parent item in the flattened list of an expandable adapter, with its expanded state. */
public class ParentWrapper {

    private final ParentListItem parentListItem;
    private boolean expanded;

    public ParentWrapper(ParentListItem parentListItem) {
        this.parentListItem = parentListItem;
        this.expanded = parentListItem != null && parentListItem.isInitiallyExpanded();
    }

    public ParentListItem getParentListItem() {
        return parentListItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<?> getChildItemList() {
        // Reads the item's children on each call rather than keeping a copy.
        return parentListItem != null ? parentListItem.getChildItemList() : null;
    }
}
