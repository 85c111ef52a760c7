/*
 * Plays out a deactivation from start to finish. The user's session is restored and the launcher
 * runs until the feed screen opens. Then raw HTTP calls to the stub server sign in an
 * administrator and deactivate that user. A feed refresh then makes the app talk to the server
 * again, and the test waits for the sign-in screen. There it signs in once more and polls the
 * latest dialog until its text holds the disabled message.
 */
package com.ms.engage.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * An administrator deactivates a signed-in user: the server disables the user's device, the app signs out to the
 * sign-in screen, and signing in again shows the disabled message.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDisabledTest {
    @Test
    public void deactivatedUserIsSignedOutAndToldSo() throws Exception {
        StubServer server = TestServer.get();
        // The returned user id is what the deactivation request names in user_ids.
        String bobId = AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        // the push token Firebase gave this device earlier (Firebase does not run here)
        PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).edit().putString("device_token", "device-token-1").commit();
        // setup() runs create, start and resume; with the session restored, the launcher goes on
        // to the feed screen.
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity landing = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        // The administrator signs in with a form-encoded body, and the session id is read from the
        // answer's data object.
        String admin = JsonParser.parseReader(new InputStreamReader(call(server, "POST", "login.json", null,
                "username=alice@acme.test&password=alice-pass-1").getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").get("session_id").getAsString();
        // The administrator's session travels as the _felix_session_id cookie, and reading the
        // response code is what sends the request.
        assertEquals(200, call(server, "PUT", "users/change_user_state.json", admin, "user_ids=" + bobId + "&state=deactivate").getResponseCode());

        // This gives the app a request to make after the deactivation; the test expects the
        // sign-in screen within 20 seconds.
        RequestUtility.refreshFeeds(landing, landing);
        LoginView signIn = AppDriver.follow(landing, LoginView.class, 20000);

        ((EditText) signIn.findViewById(R.id.login_id_edit)).setText("bob@acme.test");
        ((EditText) signIn.findViewById(R.id.password_edit)).setText("bob-pass-2");
        AppDriver.tap(signIn.findViewById(R.id.login_btn));
        // The expected text is built from the resource with the app's name filled in, so it
        // follows any wording change.
        String expected = signIn.getString(R.string.disabled_app_messages, signIn.getString(R.string.app_name));
        String[] shown = {""};
        assertTrue("no disabled message; shown: " + shown[0], AppDriver.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A missing or dismissed dialog counts as empty text, so only a dialog still showing
            // can pass.
            shown[0] = d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
            return shown[0].contains(expected);
        }, 20000));
    }

    /**
     * The body is written at once, so form must not be null. The request goes out only when the
     * caller reads the response, through getInputStream or getResponseCode.
     */
    private static HttpURLConnection call(StubServer server, String verb, String path, String session, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + path).openConnection();
        c.setRequestMethod(verb);
        if (session != null) c.setRequestProperty("Cookie", "_felix_session_id=" + session);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    /**
     * Walks the view tree depth first, adding each TextView's text and a newline; buttons and edit
     * fields count too.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
