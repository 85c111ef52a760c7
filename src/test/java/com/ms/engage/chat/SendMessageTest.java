package com.ms.engage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAComposeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** In a conversation the user sends a blank message: nothing reaches the server (a typed one: TypedMessageTest). */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    @Test
    public void blankMessageIsNotSent() throws Exception {
        StubServer server = TestServer.get();
        MAComposeScreen conversation = ChatScreens.openConversation(server, "bob@acme.test", "bob-pass-2", "Carol Chen");
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Yes, they are in Docs > Designs.", 20000));
        EditText input = conversation.findViewById(R.id.message_edit_text);

        input.setText("   ");
        conversation.findViewById(R.id.send_btn_lyt).performClick();
        AppDriver.idleUntil(() -> false, 1500);
        String before = ChatScreens.serverHistory(server, "301");
        assertEquals(before, 2, before.split("\"msgID\"").length - 1);
    }
}
