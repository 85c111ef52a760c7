/*
 * Item click listener that also handles filter actions, named by string or view id.
 */
package com.ms.engage.callback;

import android.widget.AdapterView;

public interface OnHeaderItemClickListener extends AdapterView.OnItemClickListener {
    void setFilterListActions(String string);

    void handleListFilterActions(int viewID);

    void handleListFilterActions(String filter);

}
