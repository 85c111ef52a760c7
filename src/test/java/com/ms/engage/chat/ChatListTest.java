package com.ms.engage.chat;

import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user opens the chat list, sees their conversations and opens one to read its messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    @Test
    public void chatListShowsConversationsAndAConversationItsMessages() throws Exception {
        MAChatListView list = ChatScreens.openChatList(TestServer.get(), "bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Lunch plans", 20000));
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Carol Chen", 1000));

        ChatScreens.tapRow(list, "Carol Chen");
        MAComposeScreen conversation = AppDriver.follow(list, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Hi Carol, do you have the logo files?", 20000));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Yes, they are in Docs > Designs.", 1000));
    }
}
