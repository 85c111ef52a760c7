package com.ms.engage.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.TwoStatePreference;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A setting switched off on the Settings screen is still off when the screen is opened again. */
@RunWith(RobolectricTestRunner.class)
public class SettingKeptTest {
    @Test
    public void switchedOffSettingStaysOff() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        ActivityController<Preferences> first = Robolectric.buildActivity(Preferences.class).setup();
        TwoStatePreference cacheFiles = cacheViewedFiles(first.get());
        assertTrue(cacheFiles.isChecked());
        Settings.tapRow(first.get(), cacheFiles);
        assertFalse(cacheFiles.isChecked());
        first.pause().stop().destroy();

        Preferences again = Robolectric.buildActivity(Preferences.class).setup().get();
        assertFalse("the setting was not kept", cacheViewedFiles(again).isChecked());
    }

    private static TwoStatePreference cacheViewedFiles(Preferences settings) throws Exception {
        AppDriver.idleUntil(() -> false, 300);
        PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("Preferences");
        return fragment.getPreferenceScreen().findPreference("cache_viewed_files_checkbox_preference");
    }
}
