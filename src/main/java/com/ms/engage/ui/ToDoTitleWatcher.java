package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Records the to-do title as changed when the edited text differs from the original.
 */
class ToDoTitleWatcher implements TextWatcher {

    final ToDoDetailsActivity activity;

    ToDoTitleWatcher(ToDoDetailsActivity screen) {
        this.activity = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Blank text is ignored, so clearing the field keeps the last good title. Text equal to the
        // original title after trimming restores the original title.
        if (!editable.toString().trim().isEmpty() && !editable.toString().trim().equals(this.activity.originalItem.title)) {
            ToDoDetailsActivity.markTitleChanged(this.activity);
            // The untrimmed text is stored, so surrounding spaces are kept.
            this.activity.todoItem.title = editable.toString();
        } else if (editable.toString().trim().equals(this.activity.originalItem.title)) {
            this.activity.todoItem.title = this.activity.originalItem.title;
        }
    }
}
