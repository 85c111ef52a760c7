package com.ms.engage.people;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.NotificationCombinationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dan opens the bell: it lists the task Alice assigned him; "mark as read" marks it read on the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBellTest {
    @Test
    public void theBellListsNotificationsAndMarksThemRead() throws Exception {
        // the screen the header's bell opens (EngageBaseActivity.restoreAppState2)
        Intent bell = new Intent(RuntimeEnvironment.getApplication(), NotificationCombinationScreen.class);
        NotificationCombinationScreen screen = AppDriver.signInAndOpen("dan@acme.test", "dan-pass-4", bell);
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
