package com.ms.engage.widget.swipeexpandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.ms.engage.widget.recycler.SwipeMenuLayout;

/**
 * Adapter of a {@link SwipeMenuExpandableListView}. A subclass gives each row's content view
 * (wrapped in a {@link ContentViewWrapper}) and says which rows can be swiped; this class puts
 * swipable rows together with their swipe menu, built by the list's
 * {@link SwipeMenuExpandableCreator}, and lets the subclass adjust the menu to the row in
 * {@link #updateMenu(SwipeMenuView, int, int)}.
 */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

    /** Marks a group row in the child position of menu calls. */
    public static final int GROUP_INDEX = -1991;

    private SwipeMenuExpandableListView listView;
    /** False after notifyDataSetChanged(false): a row re-bound to the same item keeps its menu open. */
    private boolean closeMenusOnRefresh = true;

    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition, boolean isLastChild,
                                                               View convertView, ViewGroup parent);

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    /** Lets a subclass show or hide the menu's buttons for this row; nothing by default. */
    public void updateMenu(SwipeMenuView menu, int groupPosition, int childPosition) {
    }

    @Override
    public void notifyDataSetChanged() {
        notifyDataSetChanged(true);
    }

    /** Refreshes the rows; with closeMenus false an open swipe menu stays open. */
    public void notifyDataSetChanged(boolean closeMenus) {
        closeMenusOnRefresh = closeMenus;
        super.notifyDataSetChanged();
    }

    void setListView(SwipeMenuExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View content = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getContentView() : convertView;
        ContentViewWrapper wrapper = getGroupViewAndReUsable(groupPosition, isExpanded, content, parent);
        if (!isGroupSwipable(groupPosition)) {
            if (wrapper.getView().getParent() instanceof SwipeMenuLayout) {
                ((ViewGroup) wrapper.getView().getParent()).removeView(wrapper.getView());
            }
            return wrapper.getView();
        }
        return wrapRow(convertView, wrapper, groupPosition, GROUP_INDEX, getGroupType(groupPosition));
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View content = convertView instanceof SwipeMenuLayout ? ((SwipeMenuLayout) convertView).getContentView() : convertView;
        ContentViewWrapper wrapper = getChildViewAndReUsable(groupPosition, childPosition, isLastChild, content, parent);
        if (!isChildSwipable(groupPosition, childPosition)) {
            if (wrapper.getView().getParent() instanceof SwipeMenuLayout) {
                ((ViewGroup) wrapper.getView().getParent()).removeView(wrapper.getView());
            }
            return wrapper.getView();
        }
        return wrapRow(convertView, wrapper, groupPosition, childPosition, getChildType(groupPosition, childPosition));
    }

    private View wrapRow(View convertView, ContentViewWrapper wrapper, int groupPosition, int childPosition, int viewType) {
        SwipeMenuLayout row;
        SwipeMenuView menuView;
        if (convertView instanceof SwipeMenuLayout && wrapper.isReUsable()
                && ((SwipeMenuLayout) convertView).getContentView() == wrapper.getView()
                && convertView.getTag(SwipeMenuExpandableListView.MENU_VIEW_KEY) instanceof SwipeMenuView) {
            row = (SwipeMenuLayout) convertView;
            menuView = (SwipeMenuView) row.getTag(SwipeMenuExpandableListView.MENU_VIEW_KEY);
            // A recycled row starts closed, unless it shows the same item and menus are kept open.
            if (closeMenusOnRefresh || menuView.groupPosition != groupPosition || menuView.childPosition != childPosition) {
                row.scrollTo(0, 0);
            }
        } else {
            SwipeMenu menu = new SwipeMenu(wrapper.getView().getContext(), viewType);
            SwipeMenuExpandableCreator creator = listView != null ? listView.getMenuCreator() : null;
            if (creator != null) {
                if (childPosition == GROUP_INDEX) {
                    creator.createGroup(menu, groupPosition);
                } else {
                    creator.createChild(menu, groupPosition, childPosition);
                }
            }
            menuView = new SwipeMenuView(menu);
            if (wrapper.getView().getParent() instanceof ViewGroup) {
                ((ViewGroup) wrapper.getView().getParent()).removeView(wrapper.getView());
            }
            row = new SwipeMenuLayout(wrapper.getView().getContext(), wrapper.getView(), menuView,
                    listView != null && listView.isMenuOnLeft());
            row.setTag(SwipeMenuExpandableListView.MENU_VIEW_KEY, menuView);
        }
        menuView.groupPosition = groupPosition;
        menuView.childPosition = childPosition;
        final SwipeMenuLayout openRow = row;
        menuView.setOnSwipeItemClickListener((view, menu, index) -> {
            boolean keepOpen = listView != null && listView.dispatchMenuItemClick(view.groupPosition, view.childPosition, menu, index);
            if (!keepOpen) {
                openRow.smoothCloseMenu();
            }
        });
        updateMenu(menuView, groupPosition, childPosition);
        return row;
    }
}
