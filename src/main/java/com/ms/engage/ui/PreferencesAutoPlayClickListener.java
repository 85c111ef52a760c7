package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Dialog click handler that stores the chosen auto-play video mode and updates the preference
 * summary to match.
 */
class PreferencesAutoPlayClickListener implements DialogInterface.OnClickListener
{
    final PreferencesFragment fragment;

    PreferencesAutoPlayClickListener(PreferencesFragment paramPreferencesFragment)
    {
        this.fragment = paramPreferencesFragment;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SharedPreferences.Editor localEditor = this.fragment.settingsPrefs.edit();
        // The tapped item index is stored as the mode itself, so the order of the dialog's items
        // defines the stored values.
        localEditor.putInt("is_auto_play_video", paramInt);
        this.fragment.autoPlayVideoPreference.setSummary(this.fragment.getAutoPlayVideoLabelResId(paramInt));
        Log.e(PreferencesFragment.TAG, "auto play " + paramInt);
        // Keep the in-memory mode in step with the value written to preferences.
        this.fragment.autoPlayVideoMode = paramInt;
        // apply() writes asynchronously, so the summary and field above already show the new mode
        // before it reaches disk.
        localEditor.apply();
        paramDialogInterface.dismiss();
    }
}
