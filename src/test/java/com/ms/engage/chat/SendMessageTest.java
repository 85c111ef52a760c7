package com.ms.engage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.MAComposeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * In a conversation the user sends a blank message: nothing reaches the server (a typed one: TypedMessageTest); the
 * attach row's Gallery opens the gallery for the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {
    @Test
    public void blankMessageIsNotSent() throws Exception {
        StubServer server = TestServer.get();
        MAComposeScreen conversation = ChatScreens.openConversation(server, "bob@acme.test", "bob-pass-2", "Carol Chen");
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Yes, they are in Docs > Designs.", 20000));
        EditText input = conversation.findViewById(R.id.message_edit_text);

        input.setText("   ");
        AppDriver.tap(conversation.findViewById(R.id.send_btn_lyt));
        AppDriver.idleUntil(() -> false, 1500);
        String before = ChatScreens.serverHistory(server, "301");
        assertEquals(before, 2, before.split("\"msgID\"").length - 1);

        // the attach row's Gallery opens the gallery, to pick a photo for this conversation
        AppDriver.tap(conversation, conversation.getString(R.string.str_gallery));
        Intent gallery = shadowOf(conversation).getNextStartedActivity();
        assertEquals(CustomGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("301", gallery.getStringExtra("convId"));
    }
}
