package com.ms.engage.widget.expandablerecyclerview.Adapter;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;

import java.util.ArrayList;
import java.util.List;

/** Builds the flat row list of an expandable adapter. */
public final class ExpandableRecyclerAdapterHelper {

    private ExpandableRecyclerAdapterHelper() {
    }

    /**
     * One {@link ParentWrapper} per parent, each followed by its children when the parent starts
     * expanded.
     */
    public static List<Object> generateParentChildItemList(List<? extends ParentListItem> parentItemList) {
        List<Object> itemList = new ArrayList<>();
        if (parentItemList == null) {
            return itemList;
        }
        for (ParentListItem parent : parentItemList) {
            ParentWrapper wrapper = new ParentWrapper(parent);
            itemList.add(wrapper);
            List<?> children = wrapper.getChildItemList();
            if (wrapper.isExpanded() && children != null) {
                itemList.addAll(children);
            }
        }
        return itemList;
    }
}
