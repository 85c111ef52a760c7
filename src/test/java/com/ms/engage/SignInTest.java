package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.chat.ChatScreens;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChangePhotoScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Sign-in from the launcher against the server stand-in, as a new user would. */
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
    public void newUserSignsInSetsUpProfileAndReachesTheFeed() throws Exception {
        ((EditText) signIn.findViewById(R.id.login_id_edit)).setText("bob@acme.test");
        ((EditText) signIn.findViewById(R.id.password_edit)).setText("bob-pass-2");
        ((EditText) signIn.findViewById(R.id.domainid_edit)).setText(server.domainUrl());
        AppDriver.tap(signIn.findViewById(R.id.login_btn));
        // While it waits for the device token, the password is not kept in the preferences.
        assertEquals("", PulsePreferencesUtility.INSTANCE.get(signIn).getString("pwd", ""));
        // The push provider hands the device its token, as Firebase would; the app then sends the sign-in it held back.
        Robolectric.buildService(MAFirebaseService.class).create().get().onNewToken("robolectric-device-token");

        // A new user first confirms the profile, then sees the tour once, then lands on the feed.
        MAChangePhotoScreen profile = AppDriver.follow(signIn, MAChangePhotoScreen.class, 60000);
        assertFalse(PulsePreferencesUtility.INSTANCE.get(signIn).getBoolean("last_logged_in", true));
        assertEquals(server.domain(), Engage.domain);
        AppDriver.tap(profile.findViewById(R.id.done_btn));
        assertTrue(profile.isFinishing());
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent tour = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals(AppIntroAnimation.class.getName(), tour.getComponent().getClassName());
        shadowOf(signIn).receiveResult(tour, Activity.RESULT_OK, null);
        BaseFeedListActivity feed = AppDriver.follow(signIn, BaseFeedListActivity.class, 10000);
        // The welcome post is the oldest: the user scrolls down the feed to it.
        assertTrue(AppDriver.idleUntil(() -> scrollFeed(feed.getWindow().getDecorView())
                && AppDriver.texts(feed).contains("Welcome to Acme's new collaboration space!"), 30000));
        // Chats > Carol Chen: a message sent reaches the server at once, as after a restart.
        String text = "Carol, the badge printer is fixed; collect yours at reception after 2 pm.";
        assertEquals(text, ChatScreens.sendFromLanding(feed, "Carol Chen", "301", text));
    }

    /** Scrolls the shown post list one screen down, as a swipe would; false while no list is shown. */
    private static boolean scrollFeed(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) {
            v.scrollBy(0, v.getHeight());
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (scrollFeed(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }
}
