package com.ms.engage.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The server is down when the user opens the chat list from the side menu: the list says its chats could not be loaded. */
@RunWith(RobolectricTestRunner.class)
public class ChatListFailureTest {
    @Test
    public void theChatListSaysWhenItsRequestFails() throws Exception {
        StubServer server = TestServer.get();
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        // the configuration gave the side menu its rows, then the server goes down
        assertTrue(AppDriver.idleUntil(() -> Utility.getAppIndexByAppName("Chat") >= 0, 20000));
        server.stop();

        MAChatListView list = AppDriver.openFromMenu(feed, "Chats", MAChatListView.class);
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, list.getString(R.string.str_chat_list_failed), 20000));
        assertFalse(AppDriver.texts(list).contains("Lunch plans"));
    }
}
