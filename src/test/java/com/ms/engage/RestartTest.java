/*
 * Seeds a stored session on the shared stub server, starts the launcher, polls until it starts its
 * next screen, then checks which screen that is and the user id the launcher holds.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user who signed in before starts the app again: the launcher goes straight to the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    @Test
    public void signedInUserGoesStraightToTheFeed() throws Exception {
        String userId = AppDriver.restoreSession(TestServer.get(), "alice@acme.test", "alice-pass-1");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        // A one-element array, because the lambda below can only assign into an effectively final
        // local.
        Intent[] next = new Intent[1];
        // Peeking leaves the intent queued; polling stops at the first started activity or after
        // 20 seconds.
        AppDriver.idleUntil(() -> (next[0] = shadowOf(launcher).peekNextStartedActivity()) != null, 20000);
        assertEquals(BaseFeedListActivity.class.getName(), next[0].getComponent().getClassName());
        // The static Engage.felixId must equal the id restoreSession returned.
        assertEquals(userId, Engage.felixId);
    }
}
