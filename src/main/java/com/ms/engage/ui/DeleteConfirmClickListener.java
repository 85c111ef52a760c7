package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;

/**
 * Confirms the delete dialog of the documents screen: closes it and sends the delete request for
 * the selected item (the first of DocsCache.tempSelection), with a progress dialog (tag "1") that
 * the answer (request 368) dismisses.
 */
final class DeleteConfirmClickListener implements View.OnClickListener {

    private final DocsBaseActivity activity;
    private final boolean isFolder;

    DeleteConfirmClickListener(DocsBaseActivity activity, boolean isFolder) {
        this.activity = activity;
        this.isFolder = isFolder;
    }

    @Override
    public void onClick(View view) {
        if (activity.dialogBox != null)
            activity.dialogBox.dismiss();
        if (DocsCache.tempSelection.isEmpty())
            return;
        ProgressDialogHandler.show(activity, activity.getString(R.string.processing_str), true, false, "1");
        String id = DocsCache.tempSelection.keySet().iterator().next();
        RequestUtility.sendDeleteFolderFileRequest(activity, id, isFolder);
    }
}
