package com.ms.engage.ui;

import android.view.View;

/**
 * Click handler that opens the colleague list of the given upload screen.
 */
class OpenColleagueListClickListener implements View.OnClickListener
{
    final UploadImportedDocument document;

    OpenColleagueListClickListener(UploadImportedDocument paramUploadImportedDocument)
    {
        this.document = paramUploadImportedDocument;
    }

    @Override
    public void onClick(View paramView)
    {
        this.document.openColleagueList();
    }
}
