/*
 * Click handler that switches the notes list header bar into search mode.
 */
package com.ms.engage.ui;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
   private final NotesListViewKt notesView;
   SearchClickListener(NotesListViewKt p){
      notesView = p;
   }
   
   public final void onClick(View it) {
      notesView.getHeaderBar().activateSearch();
   }
}
