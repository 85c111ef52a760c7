/*
 * Forwards a click on the attached view to UploadImportedDocument.openColleagueList, keeping no
 * state beyond that screen reference.
 */
package com.ms.engage.ui;

import android.view.View;

class OpenColleagueListClickListener implements View.OnClickListener
{
    final UploadImportedDocument document;

    OpenColleagueListClickListener(UploadImportedDocument document)
    {
        this.document = document;
    }

    @Override
    public void onClick(View view)
    {
        this.document.openColleagueList();
    }
}
