package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Update" in the new-version dialog: opens the download address in the browser.
 */
class UpdateAppClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	final String url;

	UpdateAppClickListener(BaseActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.isActivityPerformed = true;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
