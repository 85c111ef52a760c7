package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the app closed, Dan taps the notification of Alice's pushed message: their chat opens at it. Dan starts the app: the landing screen's bell counts his unread notification; a tap on it opens the chat list (on
 * this server version), whose "Chat notifications" tab lists the message Alice asked him to acknowledge; "Mark as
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
}
