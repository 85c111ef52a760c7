package com.ms.engage.widget.expandablerecyclerview.Model;

import java.util.List;

/** An item of an expandable list that owns a list of child items. */
public interface ParentListItem {

    /** The child items shown under this item while it is expanded. */
    List<?> getChildItemList();

    /** Whether the item starts expanded. */
    boolean isInitiallyExpanded();
}
