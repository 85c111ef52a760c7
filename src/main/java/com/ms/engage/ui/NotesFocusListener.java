/*
 * When the watched view loses focus, runs a script in the notes view's web view that closes the
 * editor's context menu; gaining focus does nothing.
 */
package com.ms.engage.ui;

import com.ms.engage.R;

import android.view.View;

import com.ms.engage.widget.NestedWebViewForNote;

final class NotesFocusListener implements View.OnFocusChangeListener {
    final NotesDetailsViewKt notesView;

    NotesFocusListener(NotesDetailsViewKt notesDetailsView) {
        this.notesView = notesDetailsView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            ((NestedWebViewForNote) this.notesView.findViewById(R.id.webView)).evaluateJavascript("ckeditorNotesModule.closeContextMenu()", null);
        }
    }
}
