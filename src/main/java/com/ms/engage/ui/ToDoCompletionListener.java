/*
 * Keeps the to-do's isCompleted flag in step with the completed and pending radio buttons.
 * markTodoModified is called only when the flag actually changes.
 */
package com.ms.engage.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;

class ToDoCompletionListener implements RadioGroup.OnCheckedChangeListener{
    final ToDoDetailsActivity activity;

    ToDoCompletionListener(ToDoDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton button = (RadioButton) group.findViewById(checkedId);
        // Because the current flag is checked too, choosing the state the to-do already has, such
        // as Completed on a completed to-do, is not recorded as a change.
        if(button.isChecked()){
            if(checkedId == R.id.completed_todo && !activity.todoItem.isCompleted){
                // Called before the flag changes, matching the order used for the pending case.
                activity.markTodoModified();
                activity.todoItem.isCompleted = true;
            }
            else if(checkedId == R.id.pending_todo && activity.todoItem.isCompleted){
                activity.markTodoModified();
                activity.todoItem.isCompleted = false;
            }
        }
    }
}
