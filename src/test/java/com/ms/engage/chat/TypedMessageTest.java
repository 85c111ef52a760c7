package com.ms.engage.chat;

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

/** In a conversation the user types a message and sends it: it shows in the conversation and the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class TypedMessageTest {
    @Test
    public void sentMessageIsShownAndStored() throws Exception {
        StubServer server = TestServer.get();
        MAComposeScreen conversation = ChatScreens.openConversation(server, "bob@acme.test", "bob-pass-2", "Carol Chen");
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Yes, they are in Docs > Designs.", 20000));

        EditText input = conversation.findViewById(R.id.message_edit_text);
        input.setText("Lunch at noon?");
        AppDriver.tap(conversation.findViewById(R.id.send_btn_lyt));

        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Lunch at noon?", 10000));
        String[] history = new String[1];
        assertTrue(history[0], AppDriver.idleUntil(() -> {
            try {
                history[0] = ChatScreens.serverHistory(server, "301");
            } catch (Exception e) {
                history[0] = e.toString();
            }
            return history[0].contains("Lunch at noon?");
        }, 20000));
    }
}
