package com.ms.engage;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The sign-in screen refuses an empty password (a class of its own: the app keeps its session in static fields). */
@RunWith(RobolectricTestRunner.class)
public class EmptyPasswordTest {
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
        AppDriver.tap(signIn.findViewById(R.id.login_btn));
        AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null, 1000);
        // The app's toast (MAToast) tells of it, and nothing is sent or stored.
        assertEquals(signIn.getString(R.string.password_validation_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
        assertTrue(PulsePreferencesUtility.INSTANCE.get(signIn).getBoolean("last_logged_in", true));
    }
}
