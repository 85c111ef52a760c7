package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.AppDriver;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.chat.ChatScreens;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.ui.CustomNotification;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the app closed, Dan taps the notification of Alice's pushed message: their chat opens at it; he answers from its
 * Reply (sent over HTTPS): the server keeps the reply in their chat and hands it to Alice, online. Dan starts the app: the landing screen's bell counts his unread notification; a tap on it opens the chat list (on
 * this server version), where his chat with Alice shows his reply once, and whose "Chat notifications" tab lists the message Alice asked him to acknowledge; "Mark as
 * read" acknowledges it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBellTest {
    @Test
    public void theBellLeadsToTheChatNotificationsWhereOneIsMarkedRead() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "dan@acme.test", "dan-pass-4");
        String message = "Please read the security policy before Monday.";

        // the app closed, a push of Alice's message in their chat (303): its notification's tap opens the chat at the
        // message; its Reply action is the reply box
        java.util.Map<String, String> push = new java.util.HashMap<>();
        push.put("CI", "303");
        push.put("MI", "354");
        push.put("UI", "1");
        push.put("payload", "Alice Admin: " + message);
        push.put("collapse_key", "1");
        Robolectric.buildService(MAFirebaseService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("server@gcm.googleapis.com").setData(push).build());
        android.app.Notification notification = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(CustomNotification.class.getName(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        android.content.Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Activity opened = Robolectric.buildActivity(Class.forName(tapped.getComponent().getClassName()).asSubclass(Activity.class), tapped).setup().get();
        MAComposeScreen pushed = opened instanceof MAComposeScreen ? (MAComposeScreen) opened : AppDriver.follow(opened, MAComposeScreen.class, 20000);
        assertTrue(AppDriver.texts(pushed), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(pushed)).contains(message), 20000));
        pushed.finish();
        opened.finish();

        // the notification's Reply, with Alice online: blanks keep Send disabled; the reply goes over HTTPS
        // (httpsMessaging), is kept in their chat and handed to Alice's push socket
        String reply = "Yes until 3pm - I'll book a table for five & bring napkins";
        try (java.net.Socket alice = pushSocketOf("alice@acme.test", "alice-pass-1")) {
            CustomNotification box = Robolectric.buildActivity(CustomNotification.class,
                    shadowOf(notification.actions[0].actionIntent).getSavedIntent()).setup().get();
            android.widget.EditText input = box.findViewById(R.id.edtMsg);
            input.setText("   ");
            assertFalse(box.findViewById(R.id.btnSend).isEnabled());
            input.setText(reply);
            AppDriver.tap(box.findViewById(R.id.btnSend));
            String[] last = {""};
            assertTrue(last[0], AppDriver.idleUntil(() -> reply.equals(last[0] = Utility.decodeTags(lastBody(
                    AppDriver.serverGet("chats/get_history.json?conversation_id=303&created_at=0&limit=-100")))), 20000));
            String handed = readUntil(alice, "</message>");
            assertTrue(handed, handed.contains("<message to=\"303\" from=\"4\"") && handed.contains("<body>Yes until 3pm - I&apos;ll book"));
        }

        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity landing = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        // the badge counts the one unread notification with the unread chats
        TextView[] badge = new TextView[1];
        assertTrue(AppDriver.texts(landing), AppDriver.idleUntil(() -> {
            View whatsNew = AppDriver.tick(landing).findViewById(R.id.whats_new_action);
            badge[0] = whatsNew == null ? null : (TextView) ((android.view.ViewGroup) whatsNew).getChildAt(1);
            return badge[0] != null && badge[0].isShown()
                    && String.valueOf(1 + MAConversationCache.convUnreadCount).equals(badge[0].getText().toString());
        }, 20000));

        // a tap on the bell: on servers from 15.5 on (the stand-in says 20.1) it opens the chat list; then its tab
        AppDriver.tap((View) badge[0].getParent());
        MAChatListView chats = AppDriver.follow(landing, MAChatListView.class, 10000);
        // his chat with Alice, opened from the list, shows his reply once (the app knows it by the id it sent it under)
        assertTrue(AppDriver.texts(chats), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(chats)).contains("Alice Admin"), 15000));
        AppDriver.tap(chats, "Alice Admin");
        MAComposeScreen withAlice = AppDriver.follow(chats, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(withAlice), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(withAlice)).contains(reply), 20000));
        AppDriver.idleUntil(() -> false, 2000); // the history's answer redraws the chat
        assertEquals(AppDriver.texts(withAlice), 1, java.util.Collections.frequency(java.util.Arrays.asList(AppDriver.texts(AppDriver.tick(withAlice)).split("\n")), reply));
        withAlice.finish();
        TabLayout.Tab tab = ((TabLayout) chats.findViewById(R.id.tabs)).getTabAt(1);
        assertEquals(chats.getString(R.string.str_chat_notifications), tab.getText());
        AppDriver.tap(tab.view);
        View pager = chats.findViewById(R.id.viewpager);
        assertTrue(AppDriver.idleUntil(() -> ChatScreens.drawn(chats) && pager.getScrollX() == pager.getWidth(), 5000));
        assertTrue(AppDriver.texts(chats), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(chats)).contains(message), 15000));
        assertTrue(AppDriver.serverGet("chats/list.json").contains("\"is_acked\":\"false\""));

        // the row's "Mark as read": the server keeps the acknowledgement, the row stays without the button
        String markAsRead = chats.getString(R.string.str_mark_as_read);
        AppDriver.tap(chats, markAsRead);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("chats/list.json").contains("\"is_acked\":\"true\""), 15000));
        AppDriver.idleUntil(() -> false, 1000); // the answer redraws the row
        assertTrue(AppDriver.texts(chats), AppDriver.texts(AppDriver.tick(chats)).contains(message));
        assertTrue(AppDriver.texts(chats), !AppDriver.texts(chats).contains(markAsRead));

        // the row opened: Alice's chat shows the notified message
        AppDriver.tap(AppDriver.rowWith(chats.findViewById(R.id.notificationsList), message));
        MAComposeScreen chat = AppDriver.follow(chats, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(chat), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(chat)).contains(message), 20000));
    }

    /** The body of the last message of a history answer. */
    private static String lastBody(String history) {
        com.google.gson.JsonArray list = com.google.gson.JsonParser.parseString(history).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("CHAT_MESSAGE_LIST");
        return list.size() == 0 ? "" : list.get(list.size() - 1).getAsJsonObject().get("body").getAsString();
    }

    /** Another member's app online: signed in, its push socket subscribed as PushListener subscribes. */
    private static java.net.Socket pushSocketOf(String email, String password) throws Exception {
        javax.net.ssl.HttpsURLConnection login = (javax.net.ssl.HttpsURLConnection) new java.net.URL(TestServer.get().apiBase() + "login.json").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + email + "&password=" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        String session = com.google.gson.JsonParser.parseString(new String(login.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").get("session_id").getAsString();
        java.net.Socket socket = new java.net.Socket("127.0.0.1", TestServer.get().pushPort());
        socket.setSoTimeout(20000);
        socket.getOutputStream().write(("<iq type=\"set\" id=\"1\"><pubsub><subscribe jid=\"" + session + "\"/></pubsub></iq>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        readUntil(socket, "connect_uri");
        return socket;
    }

    /** What the socket receives up to the given text (or what came before it closed or timed out). */
    private static String readUntil(java.net.Socket socket, String end) {
        StringBuilder got = new StringBuilder();
        try {
            java.io.InputStream in = socket.getInputStream();
            int c;
            while (got.indexOf(end) < 0 && (c = in.read()) != -1)
                got.append((char) c);
        } catch (java.io.IOException e) {
            got.append(e);
        }
        return got.toString();
    }
}
