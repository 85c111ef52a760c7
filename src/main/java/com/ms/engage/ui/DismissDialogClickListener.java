/*
 * Click handler that dismisses the one dialog passed to its constructor, whatever view it is
 * attached to.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

final class DismissDialogClickListener implements View.OnClickListener
{
	final AppCompatDialog dialog;

	DismissDialogClickListener(AppCompatDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		dialog.dismiss();
	}
}
