/*
 * Closes the docs activity's dialogBox when clicked; the activity itself stays open.
 */
package com.ms.engage.ui;

import android.view.View;

class DismissActivityClickListener implements View.OnClickListener {
    final DocsBaseActivity activity;

    DismissActivityClickListener(final DocsBaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(final View view) {
        activity.dialogBox.dismiss();
    }
}
