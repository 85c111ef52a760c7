/*
 * Restores bob's session, launches the app to the landing screen, then ends that very session from
 * outside by posting to logout.json with the app's own session cookie. The next feed refresh must
 * then bring LoginView up from the landing screen within 20 seconds. The "last_logged_in"
 * preference is still expected to read true afterwards.
 */
package com.ms.engage.communication;

import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.TestServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** The server ends the user's session (signed out elsewhere): the app's next request is refused and it returns to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiredTest {
    @Test
    public void endedSessionLeadsBackToSignIn() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity landing = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        // the same session signed out from another client
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + "logout.json").openConnection();
        c.setRequestMethod("POST");
        // Built from Engage.sessionId, the id the app holds after the restore, so the app's own
        // session is the one ended.
        c.setRequestProperty("Cookie", "_felix_session_id=" + Engage.sessionId);
        // Checked first, so a failure to reach sign-in cannot stem from a logout the server
        // refused.
        assertTrue(c.getResponseCode() == 200);

        RequestUtility.refreshFeeds(landing, landing);
        AppDriver.follow(landing, LoginView.class, 20000);
        assertTrue(PulsePreferencesUtility.INSTANCE.get(landing).getBoolean("last_logged_in", false));
    }
}
