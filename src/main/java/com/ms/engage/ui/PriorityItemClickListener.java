/*
 * Applies a priority picked from a list to the to-do being edited. The Priority object is read
 * from the tapped row's tag stored under R.id.about_list, so the adapter must set that tag. The
 * dialog closes in every case. Nothing else changes when the pick equals the current priority.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;

class PriorityItemClickListener implements AdapterView.OnItemClickListener {
    final ToDoDetailsActivity activity;

    PriorityItemClickListener(ToDoDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
        ToDoItem.Priority selectedPriority = ((ToDoItem.Priority) arg1.getTag(R.id.about_list));
        // savedIndex is updated before the comparison, so it holds the last pick even when that
        // pick changes nothing.
        activity.savedIndex = selectedPriority.priority;
        activity.priorityDialog.dismiss();
        if(activity.savedIndex != activity.originalItem.priority.priority){
            activity.isEditing = true;
            activity.restoreRecentModels();
            activity.todoItem.priority.priority = activity.savedIndex;
            activity.originalItem.priority.priority = activity.savedIndex;
            activity.todoItem.position = ToDosCache.getLastPositionOfPriority(activity.savedIndex);
            ((TextView) activity.findViewById(R.id.priority_value)).setText(selectedPriority.name);
        }
    }
}
