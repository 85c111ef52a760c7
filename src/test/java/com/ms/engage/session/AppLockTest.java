package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.preference.Preference;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.PasscodeScreen;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;
import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.engage.ui.TouchIDFragment;
import com.ms.engage.ui.TouchIDPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A user sets an app-lock PIN from Settings; the PIN row then opens the PIN settings (Change passcode, turning it off);
 * on the next start of the app the PIN screen comes up over the screen it reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    @Test
    public void restartAsksForThePin() throws Exception {
        Preferences settings = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Settings", Preferences.class);
        Preference[] lock = new Preference[1];
        assertTrue(AppDriver.idleUntil(() -> {
            PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("Preferences");
            lock[0] = fragment == null || fragment.getPreferenceScreen() == null ? null : fragment.getPreferenceScreen().findPreference("passcode_checkbox_preference");
            return lock[0] != null;
        }, 10000));
        Settings.tapRow(settings, lock[0]); // the PIN lock row, no PIN set yet
        SetPasscodeScreen set = AppDriver.follow(settings, SetPasscodeScreen.class, 10000);
        int[] pin = {R.id.button2, R.id.button5, R.id.button8, R.id.button0};
        for (int round = 0; round < 2; round++)
            for (int key : pin) {
                AppDriver.tap(set.findViewById(key));
                AppDriver.idleUntil(() -> false, 50);
            }
        assertTrue("the PIN screen did not close", AppDriver.idleUntil(set::isFinishing, 3000));
        shadowOf(settings).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), null);

        // the PIN row again, once a PIN is set: its screen offers Change passcode and turning the PIN off
        Settings.tapRow(settings, lock[0]);
        TouchIDPreferences pinScreen = AppDriver.follow(settings, TouchIDPreferences.class, 10000);
        View rows = ((TouchIDFragment) pinScreen.getSupportFragmentManager().findFragmentByTag(TouchIDFragment.TAG)).getListView();
        AppDriver.tap(AppDriver.rowWith(rows, "Change passcode"));
        assertEquals(SetPasscodeScreen.class.getName(), shadowOf(pinScreen).getNextStartedActivity().getComponent().getClassName());
        AppDriver.tap(AppDriver.rowWith(rows, "Set passcode"));
        assertEquals("Turn_Off_Pin", shadowOf(pinScreen).getNextStartedActivity().getAction());

        // the app reopens the screen last chosen in the side menu (Settings); the PIN screen comes up over it
        Engage restart = Robolectric.buildActivity(Engage.class).setup().get();
        Preferences reopened = AppDriver.follow(restart, Preferences.class, 20000);
        AppDriver.follow(reopened, PasscodeScreen.class, 20000);
    }
}
