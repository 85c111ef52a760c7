package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.Preference;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.ChangePasswordScreen;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Carol changes her password from Settings: a confirmation that differs is refused by the screen's own check, which
 * says so, and nothing is sent; the matching one is kept by the server (she signs in there with the new password, not the old),
 * and the server's confirmation is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Test
    public void passwordIsChangedAndAMismatchRefused() throws Exception {
        Preferences settings = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Settings", Preferences.class);
        Preference[] row = new Preference[1];
        assertTrue(AppDriver.idleUntil(() -> {
            PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("Preferences");
            row[0] = fragment == null || fragment.getPreferenceScreen() == null ? null : fragment.getPreferenceScreen().findPreference("change_password_preference");
            return row[0] != null;
        }, 10000));
        Settings.tapRow(settings, row[0]);
        ChangePasswordScreen screen = AppDriver.follow(settings, ChangePasswordScreen.class, 10000);
        EditText current = screen.findViewById(R.id.current_pwd_edit);
        EditText fresh = screen.findViewById(R.id.set_pwd_edit);
        EditText confirm = screen.findViewById(R.id.confirm_pwd_edit);

        current.setText("carol-pass-3");
        fresh.setText("carol-new-pass-9");
        assertTrue("the confirmation stays locked", confirm.isEnabled());
        confirm.setText("carol-new-pass-8");
        assertFalse(screen.findViewById(R.id.submit_btn).isEnabled());
        // the keyboard's Done on the new password goes through the screen's own check: refused, nothing sent
        fresh.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null, 2000);
        assertEquals("Password mismatch", ShadowToast.getTextOfLatestToast());
        assertEquals("", fresh.getText().toString());
        assertTrue(Settings.signsIn("carol@acme.test", "carol-pass-3"));

        fresh.setText("carol-new-pass-9");
        confirm.setText("carol-new-pass-9");
        // a new password edited after the match (still within the rules) no longer matches: submit goes off
        fresh.setText("carol-new-pass-7");
        assertFalse("submit stays on for differing passwords", screen.findViewById(R.id.submit_btn).isEnabled());
        fresh.setText("carol-new-pass-9");
        AppDriver.tap(screen.findViewById(R.id.submit_btn));
        assertTrue(AppDriver.idleUntil(() -> "Password changed.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(screen.isFinishing());
        assertTrue(Settings.signsIn("carol@acme.test", "carol-new-pass-9"));
        assertFalse(Settings.signsIn("carol@acme.test", "carol-pass-3"));
    }
}
