package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.DocsCache;

/** Cancels the delete dialog of the documents screen: nothing is deleted, the selection is dropped. */
final class DeleteCancelClickListener implements View.OnClickListener {

    private final DocsBaseActivity activity;

    DeleteCancelClickListener(DocsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.dialogBox != null)
            activity.dialogBox.dismiss();
        DocsCache.tempSelection.clear();
    }
}
