/*
 * Writes the role label of the tapped dialog row into the permission text view, with rows in the
 * order owner, editor, viewer, viewer without download, and then closes the dialog.
 * DocumentShareScreen.selectedRole later turns that label back into a role name by comparing
 * strings.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.R;

// 0 owner
// 1 editor
// 2 viewer
// 3 viewer(No download)
class DocumentSharePermissionClickListener implements DialogInterface.OnClickListener {
    final TextView textView;
    final DocumentShareScreen screen;
    DocumentSharePermissionClickListener(DocumentShareScreen screen, TextView textView) {
        this.screen = screen;
        this.textView = textView;
    }


    public void onClick(DialogInterface dialog, int which) {
        // An index outside 0 to 3 leaves the text unchanged but still closes the dialog.
        if (which == 0)
            this.textView.setText(screen.getString(R.string.str_owner));
        else if (which == 1)
            this.textView.setText(screen.getString(R.string.str_editor));
        else if (which == 2)
            this.textView.setText(screen.getString(R.string.str_viewer));
        else if (which == 3)
            this.textView.setText(screen.getString(R.string.str_viewer_no_download));
        dialog.dismiss();
    }
}
