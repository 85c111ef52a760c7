package com.ms.engage.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The server is down when the user opens the chat list: the list says its chats could not be loaded. */
@RunWith(RobolectricTestRunner.class)
public class ChatListFailureTest {
    @Test
    public void theChatListSaysWhenItsRequestFails() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "bob@acme.test", "bob-pass-2");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);

        server.stop();
        MAChatListView list = Robolectric.buildActivity(MAChatListView.class,
                new Intent(RuntimeEnvironment.getApplication(), MAChatListView.class)).setup().get();
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, list.getString(R.string.str_chat_list_failed), 20000));
        assertFalse(AppDriver.texts(list).contains("Lunch plans"));
    }
}
