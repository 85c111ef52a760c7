/*
 * Takes a preferences dialog's dismissal with no action; the fragment argument is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class PreferencesDialogDismissListener implements DialogInterface.OnDismissListener
{
    PreferencesDialogDismissListener(PreferencesFragment fragment)
    {
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
    }
}
