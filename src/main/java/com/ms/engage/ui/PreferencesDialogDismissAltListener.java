/*
 * Takes a preferences dialog's dismissal with no action; the fragment passed in is not kept.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class PreferencesDialogDismissAltListener implements DialogInterface.OnDismissListener
{
    PreferencesDialogDismissAltListener(PreferencesFragment fragment)
    {
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
    }
}
