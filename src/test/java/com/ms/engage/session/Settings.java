package com.ms.engage.session;

import androidx.preference.Preference;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;

/** What the session tests share: tapping a row of the Settings screen as a user would; a sign-in tried at the server. */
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

    /** Whether the server takes the email and password at sign-in (as another device would send them). */
    static boolean signsIn(String email, String password) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.ms.engage.TestServer.get().apiBase() + "login.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password="
                + java.net.URLEncoder.encode(password, "UTF-8")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return c.getResponseCode() == 200;
    }
}
