package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** A signed-in user signs out from Settings: the server's session ends, the stored one goes, the sign-in screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Test
    public void signOutReturnsToSignIn() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity landing = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        String session = Engage.sessionId;

        Preferences settings = AppDriver.openFromMenu(landing, "Settings", Preferences.class);
        AppDriver.idleUntil(() -> false, 300);
        PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("Preferences");
        Settings.tapRow(settings, fragment.getPreferenceScreen().findPreference("logout_preference"));
        AppCompatDialog confirm = (AppCompatDialog) ShadowDialog.getLatestDialog();
        AppDriver.tap(confirm.findViewById(R.id.signout_yes_btn_id));

        AppDriver.follow(settings, LoginView.class, 20000);
        assertTrue(AppDriver.idleUntil(() -> sessionStatus(server, session) == 401, 10000));
        assertEquals("", PulsePreferencesUtility.INSTANCE.get(settings).getString("session_id", "x"));
        assertTrue(PulsePreferencesUtility.INSTANCE.get(settings).getBoolean("last_logged_in", false));
    }

    private static int sessionStatus(StubServer server, String session) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + "configuration.json").openConnection();
            c.setRequestProperty("Cookie", "_felix_session_id=" + session);
            return c.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
