package com.ms.engage.session;

import androidx.preference.Preference;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;

/** What the session tests share: tapping a row of the Settings screen as a user would. */
final class Settings {
    private Settings() {
    }

    /** Scrolls the Settings list to the preference's row and taps the row that shows its title. */
    static void tapRow(Preferences settings, Preference preference) {
        ((PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("Preferences")).scrollToPreference(preference);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the list scrolls a moment on
        AppDriver.layOut(settings.getWindow().getDecorView());
        AppDriver.tap(settings, String.valueOf(preference.getTitle()));
    }
}
