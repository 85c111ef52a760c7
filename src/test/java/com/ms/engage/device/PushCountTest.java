package com.ms.engage.device;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** A push message about a new feed arrives while the feed is open: the screen's unread badge shows the server's count. */
@RunWith(RobolectricTestRunner.class)
public class PushCountTest {
    @Test
    public void pushedFeedCountShowsOnTheOpenScreen() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        assertTrue("push service not running", AppDriver.idleUntil(() -> PushService.isRunning, 20000));

        // the data a server push about a new feed carries
        Map<String, String> data = new HashMap<>();
        data.put("HI", "9001");
        data.put("RI", "9001");
        data.put("payload", "Alice Admin posted in Design Team");
        data.put("UC", "7");
        data.put("unread_feeds_count", "7");
        data.put("object_type", "Feed");
        data.put("object_id", "9001");
        MAFirebaseService firebase = Robolectric.buildService(MAFirebaseService.class).create().get();
        firebase.onMessageReceived(new RemoteMessage.Builder("server@gcm.googleapis.com").setData(data).build());

        String expected = String.valueOf(7 + com.ms.engage.Cache.MAConversationCache.convUnreadCount);
        TextView[] badge = new TextView[1];
        boolean shown = AppDriver.idleUntil(() -> {
            View bell = feed.findViewById(R.id.whats_new_action);
            badge[0] = bell == null ? null : (TextView) ((android.view.ViewGroup) bell).getChildAt(1);
            return badge[0] != null && badge[0].getVisibility() == View.VISIBLE && expected.equals(badge[0].getText().toString());
        }, 15000);
        assertTrue("badge: " + (badge[0] == null ? null : badge[0].getText()) + "\n" + AppDriver.texts(feed), shown);
    }
}
