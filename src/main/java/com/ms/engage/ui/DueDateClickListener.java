package com.ms.engage.ui;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class DueDateClickListener implements View.OnClickListener {
    final ToDoDetailsActivity activity;
    final TextInputLayout layout;

    DueDateClickListener(ToDoDetailsActivity activity, TextInputLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        String dateTime = TimeUtility.formatTimeOfByUserDate(date.getTime());
                        layout.getEditText().setText(dateTime);
                        // The layout's tag holds the chosen Date next to its formatted text;
                        // clearing sets the tag back to null.
                        layout.setTag(date);

                        // The due date is stored as epoch milliseconds, so 0 means no due date
                        // throughout this listener.
                        activity.todoItem.dueDate = date.getTime();
                        activity.isEditing = true;
                        activity.restoreRecentModels();
                    }

                    @Override
                    public void onDateTimeCancel() {

                    }

                    @Override
                    public void onDateTimeClear() {
                        // Counts as an edit only when the field had text, so clearing an already
                        // empty field does not flag the to-do as changed.
                        if(!layout.getEditText().getText().toString().isEmpty()){
                            activity.isEditing = true;
                            activity.restoreRecentModels();
                        }
                        layout.getEditText().setText("");
                        layout.setTag(null);
                        activity.todoItem.dueDate = 0;
                    }
                })
                .setInitialDate(activity.todoItem.dueDate != 0 ? new Date(activity.todoItem.dueDate) : new Date())
                .setShowClear(activity.todoItem.dueDate != 0)
                .setShowDateOnly(true)
                .build()
                .show();
    }
}
