/*
 * Saves the picked auto-play row under is_auto_play_video, shows its label as the preference
 * summary, mirrors it into the fragment's autoPlayVideoMode and closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

class PreferencesAutoPlayClickListener implements DialogInterface.OnClickListener
{
    final PreferencesFragment fragment;

    PreferencesAutoPlayClickListener(PreferencesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences.Editor editor = this.fragment.settingsPrefs.edit();
        // The row index itself is stored, so dialog row order defines the saved values, e.g. row 2
        // saves 2.
        editor.putInt("is_auto_play_video", which);
        this.fragment.autoPlayVideoPreference.setSummary(this.fragment.getAutoPlayVideoLabelResId(which));
        Log.e(PreferencesFragment.TAG, "auto play " + which);
        this.fragment.autoPlayVideoMode = which;
        editor.apply();
        dialog.dismiss();
    }
}
