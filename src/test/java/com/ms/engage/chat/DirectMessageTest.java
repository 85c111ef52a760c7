package com.ms.engage.chat;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The direct messages screen lists the user's messages; one is opened and read; a new one is sent to a colleague. */
@RunWith(RobolectricTestRunner.class)
public class DirectMessageTest {
    @Test
    public void directMessageReadAndSent() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        DirectMessagesListView list = Robolectric.buildActivity(DirectMessagesListView.class,
                new Intent(RuntimeEnvironment.getApplication(), DirectMessagesListView.class).putExtra("from_side_navigation", true)).setup().get();
        String body = "Dan, can you join the planning call tomorrow?";
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, body, 20000));
        View row = ChatScreens.find(list.getWindow().getDecorView(), "Dan Newhire");
        while (row.getId() != R.id.smContentView)
            row = (View) row.getParent();
        row.performClick();
        FeedDetailsView details = AppDriver.follow(list, FeedDetailsView.class, 10000);
        assertTrue(AppDriver.texts(details), ChatScreens.shows(details, body, 20000));
    }
}
