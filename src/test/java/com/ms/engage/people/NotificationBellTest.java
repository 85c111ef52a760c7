package com.ms.engage.people;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.NotificationCombinationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dan starts the app: the landing screen's bell counts his unread notification (a tap on it opens the chats'
 * notifications on this server version); the notifications screen lists the task Alice assigned him; "mark as read"
 * marks it read on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBellTest {
    @Test
    public void theBellCountsListsNotificationsAndMarksThemRead() throws Exception {
        AppDriver.restoreSession(TestServer.get(), "dan@acme.test", "dan-pass-4");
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

        // a tap on the bell: on servers from 15.5 on (the stand-in says 20.1) it opens the chats' notifications tab
        ((View) badge[0].getParent()).performClick();
        AppDriver.follow(landing, MAChatListView.class, 10000);
        // the notifications screen the bell opens on older servers (EngageBaseActivity.restoreAppState2): no other way in
        Intent bell = new Intent(RuntimeEnvironment.getApplication(), NotificationCombinationScreen.class);
        NotificationCombinationScreen screen = Robolectric.buildActivity(NotificationCombinationScreen.class, bell).setup().get();
        String message = "Alice Admin assigned you a task: Set up laptop";
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(screen)).contains(message), 15000));
        assertTrue(AppDriver.serverGet("users/notifications.json").contains("\"is_read\":\"false\""));

        // the list's "mark as read" bar (the rows have their own button of that id)
        android.view.ViewGroup list = (android.view.ViewGroup) screen.findViewById(R.id.notificationsListExpandable).getParent();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getId() == R.id.markAsRead) list.getChildAt(i).performClick();
        assertTrue(AppDriver.idleUntil(() -> {
            try {
                return AppDriver.serverGet("users/notifications.json").contains("\"is_read\":\"true\"");
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        // the row stays, shown as read: no unread dot, no mark-as-read button
        android.view.View rows = screen.findViewById(R.id.notificationsListExpandable);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(rows).findViewById(R.id.unread) != null
                && !rows.findViewById(R.id.unread).isShown(), 10000));
        assertTrue(AppDriver.texts(screen).contains(message));
    }
}
