package com.ms.engage.widget.swipeexpandablelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons of one row's swipe menu, filled by a {@link SwipeMenuExpandableCreator}. */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private final int viewType;

    public SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    /** The item at index, the index a menu click reports. */
    public SwipeMenuItem getMenuItemById(int index) {
        return menuItems.get(index);
    }

    /** The adapter's view type of the row (its child type, or its group type for a group row). */
    public int getViewType() {
        return viewType;
    }
}
