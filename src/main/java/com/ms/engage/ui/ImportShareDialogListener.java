/*
 * Handles the choice made in the share dialog of an import screen. The chosen button index is
 * stored on the ImportDocument. When gallery items were captured, option 0 opens ShareScreen to
 * post an update and option 1 opens it as a direct message, both for result with request code 101.
 * Without gallery items, a long toast is built from the not-mounted and import-error strings. In
 * either of those cases the document then finishes.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

class ImportShareDialogListener implements DialogInterface.OnClickListener {
    private final ImportDocument document;
    
    ImportShareDialogListener(ImportDocument document){
        this.document = document;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        document.pendingCount = whichButton;
        if(document.galleryItems!=null) {
            Intent intent;
            switch (document.pendingCount){
                case 0:
                    intent = new Intent(document.activityRef.get(), com.ms.engage.ui.ShareScreen.class);
                    intent.putExtra("FILTER_STRING", document.getString(R.string.share_an_update));
                    intent.putExtra("capturedList", document.galleryItems);
                    // Both options pass the captured list and hideDropDown; option 1 differs only
                    // in its title string and the extra isDirectMessage flag.
                    intent.putExtra("hideDropDown", true);
                    document.startActivityForResult(intent, 101);
                    document.isActivityPerformed = true;
                    break;
                case 1:
                    intent = new Intent(document.activityRef.get(),  com.ms.engage.ui.ShareScreen.class);
                    intent.putExtra("FILTER_STRING", document.getString(R.string.send_direct_messages));
                    intent.putExtra("capturedList", document.galleryItems);
                    intent.putExtra("hideDropDown", true);
                    intent.putExtra("isDirectMessage", true);
                    document.startActivityForResult(intent, 101);
                    document.isActivityPerformed = true;
                    break;
                default:
                    // Any index other than 0 or 1 returns before finish, so with gallery items
                    // present the import screen stays open.
                    return;
            }
        }else{
            MAToast.makeText(document.activityRef.get(), document.getString(R.string.sdcard_not_mounted_str)+ " " + document.getString(R.string.error_importing), Toast.LENGTH_LONG);
        }
        document.finish();

    }
}
