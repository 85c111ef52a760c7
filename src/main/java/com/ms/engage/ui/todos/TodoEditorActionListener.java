package com.ms.engage.ui.todos;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ms.engage.utils.Utility;

final class TodoEditorActionListener implements TextView.OnEditorActionListener {
    final BaseTodoFragment fragment;

    TodoEditorActionListener(BaseTodoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // getActivity may return null if the fragment is detached, while requireActivity in the
        // Search branch throws IllegalStateException in that case.
        if (i == EditorInfo.IME_ACTION_DONE) {
            Utility.hideKeyboard(this.fragment.getActivity());
        }
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            Utility.hideKeyboard(this.fragment.requireActivity());
        }
        // Returning true marks every action as handled, including ones other than Done and Search,
        // so the default IME behaviour never runs for this field.
        return true;
    }
}
