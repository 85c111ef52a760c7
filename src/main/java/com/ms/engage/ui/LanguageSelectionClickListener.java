/*
 * Handles a pick in the language dialog by mapping the picked row to a locale constant. When the
 * row differs from the one that was current, it saves the locale under user_locale, passes it to
 * RequestUtility.setLanguageChange and shows a processing dialog; the dialog is dismissed in every
 * case.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;

class LanguageSelectionClickListener implements DialogInterface.OnClickListener
{
    final PreferencesFragment fragment;
    final int selectedIndex;

    LanguageSelectionClickListener(PreferencesFragment fragment, int selectedIndex)
    {
        this.fragment = fragment;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences.Editor editor = this.fragment.settingsPrefs.edit();
        // Rows map as 0 default, 1 Dutch, 2 German, 3 French, 4 Spanish, 5 Chinese, 6 Chinese
        // simplified; any other index keeps the default, e.g. row 4 gives LANGUAGE_SPANISH.
        String locale = Constants.LANGUAGE_DEFAULT;
        if (which != 0)
        {
            if (which == 1)
                locale = Constants.LANGUAGE_DUTCH;
            else if (which == 2)
                locale = Constants.LANGUAGE_GERMAN;
            else if (which == 3)
                locale = Constants.LANGUAGE_FRENCH;
            else if (which == 4)
                locale = Constants.LANGUAGE_SPANISH;
            else if (which == 5)
                locale = Constants.LANGUAGE_CHINESE;
            else if (which == 6)
                locale = Constants.LANGUAGE_CHINESE_SIMPLIFIED;
        }
        // Only apply when the choice differs from the current language
        if (which != this.selectedIndex)
        {
            editor.putString("user_locale", locale);
            RequestUtility.setLanguageChange(this.fragment.getParentActivity(), locale);
            ProgressDialogHandler.show(this.fragment.activity, this.fragment.getString(R.string.processing_str), true, false, this.fragment.progressTag);
            // apply writes the preference asynchronously, after the language change and progress
            // dialog have been started.
            editor.apply();
        }
        dialog.dismiss();
    }
}
