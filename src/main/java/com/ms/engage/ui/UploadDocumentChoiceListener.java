/*
 * Handles picking a visibility option in UploadImportedDocument's dialog. It stores the choice
 * with setVisibilityFromIndex, shows that option's label from visibilityOptions in the given text
 * view and closes the dialog. Index 1 opens the colleague list; any other index hides the
 * shared-with-colleagues header and the colleagues list.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

class UploadDocumentChoiceListener implements DialogInterface.OnClickListener {
    final UploadImportedDocument document;
    final TextView view;

    UploadDocumentChoiceListener(UploadImportedDocument uploadImportedDocument, TextView textView) {
        this.document = uploadImportedDocument;
        this.view = textView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.document.setVisibilityFromIndex(i);
        this.view.setText(this.document.visibilityOptions[i]);
        dialogInterface.dismiss();

        if (i == 1) {
            this.document.openColleagueList();
        } else {
            this.document.findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
            this.document.findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
        }

    }
}
