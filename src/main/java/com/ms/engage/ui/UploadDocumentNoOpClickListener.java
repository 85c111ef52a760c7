/*
 * Click listener that does nothing; the UploadImportedDocument argument is ignored.
 */
package com.ms.engage.ui;

import android.view.View;

class UploadDocumentNoOpClickListener implements View.OnClickListener {

    UploadDocumentNoOpClickListener(UploadImportedDocument uploadImportedDocument) {
    }

    @Override
    public void onClick(View view) {
    }
}
