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

/** A push message about a new feed arrives while the feed is open: the screen's unread badge shows the server's count; then as others mention,
 * comment and like (3 notifications) and as they are read, the bell shows his unread notifications (with the unread chats). */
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

        // Alice mentions Bob in a post and comments on his post 203, Carol likes it: the bell counts his 3 unread notifications
        // (with the unread chats); read on his other device, it counts none
        String alice = sessionOf("alice@acme.test", "alice-pass-1"), carol = sessionOf("carol@acme.test", "carol-pass-3");
        send(alice, "POST", "feeds.json", "body=" + java.net.URLEncoder.encode("@Bob Zoë's \"Q4\" plan: R&D <draft> \\ 50% — 東京 🎉", "UTF-8"));
        send(alice, "POST", "feeds/203/comments.json", "body=" + java.net.URLEncoder.encode("naïve café, Ελληνικά, Привет, 1 < 2 && 3 > 2", "UTF-8"));
        send(carol, "POST", "feeds/203/like.json", "");
        for (int unread : new int[]{3, 0}) {
            String count = String.valueOf(unread + com.ms.engage.Cache.MAConversationCache.convUnreadCount);
            assertTrue("badge: " + badge[0].getText() + " not " + count, AppDriver.idleUntil(() -> count.equals(badge[0].getText().toString()), 15000));
            if (unread > 0)
                send(sessionOf("bob@acme.test", "bob-pass-2"), "PUT", "users/notifications/mark_all_as_read.json", "");
        }
    }

    /** A session of the user's own, as the user's app signs in. */
    private static String sessionOf(String email, String password) throws Exception {
        javax.net.ssl.HttpsURLConnection login = (javax.net.ssl.HttpsURLConnection) new java.net.URL(TestServer.get().apiBase() + "login.json").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + email + "&password=" + password).getBytes("UTF-8"));
        return new String(login.getInputStream().readAllBytes(), "UTF-8").replaceAll("(?s).*\"session_id\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    }

    /** A form sent in the session. */
    private static void send(String session, String method, String path, String form) throws Exception {
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL(TestServer.get().apiBase()
                + path + "?_felix_session_id=" + session).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        org.junit.Assert.assertEquals(200, c.getResponseCode());
    }
}
