/*
 * Turns the keyboard's search action into a server search on the hashtag filter.
 */
package com.ms.engage.ui.hashtag;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final HashTagFilter filter;

    SearchEditorActionListener(HashTagFilter hashTagFilter) {
        this.filter = hashTagFilter;
    }

    @Override
    public final boolean onEditorAction(@Nullable TextView textView, int i, @Nullable KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEARCH) {
            this.filter.searchOnServer();
            // Returning true marks the action as consumed; every other action code returns false
            // so the text view applies its default behaviour.
            return true;
        }
        return false;
    }
}
