package com.ms.engage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ms.engage.ui.LoginView;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The sign-in screen, reached from the launcher with the server stand-in running, refuses what it must. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;
    private LoginView signIn;

    @Before
    public void openSignIn() throws Exception {
        server = TestServer.get();
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        signIn = AppDriver.follow(launcher, LoginView.class, 20000);
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        ((EditText) signIn.findViewById(R.id.login_id_edit)).setText("bob@acme.test");
        signIn.findViewById(R.id.login_btn).performClick();
        AppDriver.idleUntil(() -> false, 300);
        assertNull(shadowOf(signIn).peekNextStartedActivity());
        assertTrue(PulsePreferencesUtility.INSTANCE.get(signIn).getBoolean("last_logged_in", true));
    }
}
