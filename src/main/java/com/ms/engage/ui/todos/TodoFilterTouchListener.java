package com.ms.engage.ui.todos;

import android.view.MotionEvent;
import android.view.View;

final class TodoFilterTouchListener implements View.OnTouchListener {
    final BaseTodoFragment fragment;

    TodoFilterTouchListener(BaseTodoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.fragment.updateFilterCursorVisibility(true);
        // Returning false leaves the touch unconsumed, so the view still takes focus and places
        // the cursor normally.
        return false;
    }
}
