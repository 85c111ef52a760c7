package com.ms.engage.widget.swipeexpandablelistview;

/** Fills the swipe menu of each group row and child row. */
public interface SwipeMenuExpandableCreator {

    void createGroup(SwipeMenu menu, int groupPosition);

    void createChild(SwipeMenu menu, int groupPosition, int childPosition);
}
