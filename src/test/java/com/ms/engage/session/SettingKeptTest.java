/*
 * Restores Bob's session directly and lets the launcher reach the feed, then builds Settings on
 * its own twice. The first instance turns off the cache-files switch and goes through its whole
 * lifecycle. The second reads the switch back, then checks its drawn box, the count of Language
 * rows, and Chat reminders, whose Back save is read from the server.
 */
package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.preference.TwoStatePreference;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;
import com.ms.engage.ui.NotificationsPreferences;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A setting switched off on the Settings screen is still off when the screen is opened again, its row drawing an
 * unticked box; Chat reminders shows only the rows its code keeps and saves on Back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingKeptTest {
    @Test
    public void switchedOffSettingStaysOff() throws Exception {
        // With a session already in place, the launcher goes to the feed and skips the sign-in
        // screen.
        AppDriver.restoreSession(TestServer.get(), "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        ActivityController<Preferences> first = Robolectric.buildActivity(Preferences.class).setup();
        TwoStatePreference cacheFiles = cacheViewedFiles(first.get());
        // The switch starts ticked, so one tap turns it off.
        assertTrue(cacheFiles.isChecked());
        Settings.tapRow(first.get(), cacheFiles);
        assertFalse(cacheFiles.isChecked());
        // Pause, stop and destroy run the whole teardown, so anything the screen saves on the way
        // out is done before the second instance reads it.
        first.pause().stop().destroy();

        Preferences again = Robolectric.buildActivity(Preferences.class).setup().get();
        TwoStatePreference kept = cacheViewedFiles(again);
        assertFalse("the setting was not kept", kept.isChecked());
        // the unticked row draws its box
        ((PreferencesFragment) again.getSupportFragmentManager().findFragmentByTag("Preferences")).scrollToPreference(kept);
        // The 300 ms idle lets the scroll settle; layOut then measures the window so the row's
        // views have real sizes.
        AppDriver.idleUntil(() -> false, 300);
        AppDriver.layOut(again.getWindow().getDecorView());
        android.widget.ImageView box = AppDriver.rowWith(again, String.valueOf(kept.getTitle())).findViewById(android.R.id.icon);
        // A box counts as drawn only if it is shown, has a width above zero and has a drawable.
        assertTrue("no box drawn", box.isShown() && box.getWidth() > 0 && box.getDrawable() != null);

        // one Language row on the list: the language category holds the row that picks the language
        PreferencesFragment settings = (PreferencesFragment) again.getSupportFragmentManager().findFragmentByTag("Preferences");
        // The adapter holds every visible item with categories included, so a category and a row
        // both titled Language would count 2.
        androidx.preference.PreferenceGroupAdapter rows = (androidx.preference.PreferenceGroupAdapter) settings.getListView().getAdapter();
        int languageRows = 0;
        for (int i = 0; i < rows.getItemCount(); i++)
            if ("Language".contentEquals(String.valueOf(rows.getItem(i).getTitle()))) languageRows++;
        assertEquals(1, languageRows);

        // Chat reminders: this build (app type 7, server 20.1) keeps none of its rows; Back saves the settings
        Settings.tapRow(again, ((PreferencesFragment) again.getSupportFragmentManager().findFragmentByTag("Preferences"))
                .getPreferenceScreen().findPreference("in_app notif_prf key"));
        NotificationsPreferences reminders = AppDriver.follow(again, NotificationsPreferences.class, 10000);
        AppDriver.idleUntil(() -> false, 300);
        // Each label must be missing from all the text on the reminders screen.
        for (String removed : new String[] {"Notify me of", "Mentions", "Team chats", "One-on-one chats", "Remind me of unread chats"})
            assertFalse(removed + " shown", AppDriver.texts(reminders).contains(removed));
        // Back goes through onKeyDown, the path on which the screen saves, rather than through
        // finish.
        reminders.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("not closed", AppDriver.idleUntil(reminders::isFinishing, 10000));
        // The saved settings are read back from the server, not from the app.
        assertTrue(AppDriver.serverGet("v2/users/notifications/get_settings.json").contains("\"reminder_notify_on_mobile\":true"));
    }

    /**
     * Waits 300 ms so the fragment is attached, then finds the switch by its key. The fragment
     * must exist by then, or the call throws.
     */
    private static TwoStatePreference cacheViewedFiles(Preferences settings) throws Exception {
        AppDriver.idleUntil(() -> false, 300);
        PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("Preferences");
        return fragment.getPreferenceScreen().findPreference("cache_viewed_files_checkbox_preference");
    }
}
