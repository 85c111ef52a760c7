/*
 * Confirms a docs delete: closes the dialog, shows a processing dialog and requests deletion of
 * the selected item, as a folder or a file according to folderFlag.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;

class DeleteFolderClickListener implements View.OnClickListener {
    final DocsBaseActivity activity;
    final boolean folderFlag;

    DeleteFolderClickListener(final DocsBaseActivity activity, final boolean folderFlag) {
        this.activity = activity;
        this.folderFlag = folderFlag;
    }

    public void onClick(final View view) {
        activity.dialogBox.dismiss();
        ProgressDialogHandler.show(activity._instance.get(), activity.getString(R.string.processing_str), true, false, "1");
        // Only the first key of tempSelection's key set is sent, and an empty selection makes the
        // [0] index throw.
        RequestUtility.sendDeleteFolderFileRequest(activity._instance.get(), DocsCache.tempSelection.keySet().toArray(new String[DocsCache.tempSelection.keySet().size()])[0], folderFlag);
    }
}
