package com.ms.engage.ui;

import android.view.View;

/**
 * Dismisses the docs dialog without doing anything else.
 */
class DismissActivityClickListener implements View.OnClickListener {
    final DocsBaseActivity activity;

    DismissActivityClickListener(final DocsBaseActivity paramDocsBaseActivity) {
        activity = paramDocsBaseActivity;
    }

    public void onClick(final View view) {
        activity.dialogBox.dismiss();
    }
}
