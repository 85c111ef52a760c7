package com.ms.engage.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;

/**
 * Dialog click handler that maps the chosen language index to a locale, stores it and starts the
 * language change.
 */
class LanguageSelectionClickListener implements DialogInterface.OnClickListener
{
    final PreferencesFragment fragment;
    final int selectedIndex;

    /**
     * selectedIndex is the index of the language that was current when the dialog opened.
     */
    LanguageSelectionClickListener(PreferencesFragment paramPreferencesFragment, int paramInt)
    {
        this.fragment = paramPreferencesFragment;
        this.selectedIndex = paramInt;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SharedPreferences.Editor localEditor = this.fragment.settingsPrefs.edit();
        String str = Constants.LANGUAGE_DEFAULT;
        // Index 0 and any index above 6 fall back to the default language.
        if (paramInt != 0)
        {
            if (paramInt == 1)
                str = Constants.LANGUAGE_DUTCH;
            else if (paramInt == 2)
                str = Constants.LANGUAGE_GERMAN;
            else if (paramInt == 3)
                str = Constants.LANGUAGE_FRENCH;
            else if (paramInt == 4)
                str = Constants.LANGUAGE_SPANISH;
            else if (paramInt == 5)
                str = Constants.LANGUAGE_CHINESE;
            else if (paramInt == 6)
                str = Constants.LANGUAGE_CHINESE_SIMPLIFIED;
        }
        // Only apply when the choice differs from the current language
        if (paramInt != this.selectedIndex)
        {
            // Choosing the current language again writes nothing and only closes the dialog.
            localEditor.putString("user_locale", str);
            RequestUtility.setLanguageChange(this.fragment.getParentActivity(), str);
            // The progress dialog is shown under the fragment's tag so it can be found and closed
            // once the change finishes.
            ProgressDialogHandler.show(this.fragment.activity, this.fragment.getString(R.string.processing_str), true, false, this.fragment.progressTag);
            localEditor.apply();
        }
        paramDialogInterface.dismiss();
    }
}
