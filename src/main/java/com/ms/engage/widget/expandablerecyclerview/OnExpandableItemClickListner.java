package com.ms.engage.widget.expandablerecyclerview;

import android.view.View;

/** Clicks on a view inside a parent row or a child row of an expandable list. */
public interface OnExpandableItemClickListner {

    /** @param object the parent row's item, viewId the clicked view's id, v the clicked view */
    void onParentClick(Object object, int viewId, View v);

    /** @param object the child row's item, viewId the clicked view's id, v the clicked view */
    void onChildClick(Object object, int viewId, View v);
}
