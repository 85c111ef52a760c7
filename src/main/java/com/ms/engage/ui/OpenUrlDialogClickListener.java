/*
 * Dialog button handler that dismisses the dialog and opens the stored URL in BaseWebView, passing
 * it as the "url" extra. It sets isActivityPerformed before starting the screen and applies the
 * slide_in_to_top_fast enter animation with no exit animation.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ms.engage.R;

class OpenUrlDialogClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final String url;

    OpenUrlDialogClickListener(BaseActivity baseActivity, String url) {
        activity = baseActivity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The intent's context comes from the static BaseActivity.baseIntsance, not from the held
        // activity, so that reference must still be set.
        Intent i = new Intent(BaseActivity.baseIntsance.get(), BaseWebView.class);
        i.putExtra("url", url);
        activity.isActivityPerformed = true;
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0);
    }
}
