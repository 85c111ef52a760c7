package com.ms.engage.chat;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.MAComposeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message from a colleague arrives over the push channel while the conversation is open: it is shown. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {
    @Test
    public void pushedMessageShowsInTheOpenConversation() throws Exception {
        MAComposeScreen conversation = ChatScreens.openConversation(TestServer.get(), "bob@acme.test", "bob-pass-2", "Carol Chen");
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Yes, they are in Docs > Designs.", 20000));
        // Carol is not signed in: her banner calls her offline
        assertTrue(AppDriver.texts(conversation), AppDriver.texts(conversation).contains("Carol is offline"));

        // a chat stanza as the push socket hands it over, ended by a NUL
        String id = String.valueOf(System.currentTimeMillis());
        PushService.getPushService().gotRawIM("<message to=\"301\" from=\"3\" type=\"chat\" platform=\"1\" id=\"" + id + "\" msgID=\"" + id
                + "\" userName=\"Carol Chen\" is_ack_required=\"false\" ack_type=\"\"><mstag userName=\"Carol Chen\" />"
                + "<body>New logos are up too.</body></message>\u0000");
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "New logos are up too.", 15000));

        // Carol types: the typing strip takes the presence banner's place; she stops: the banner is back
        View presence = conversation.findViewById(R.id.presence_info_container);
        assertTrue(presence.isShown());
        PushService.getPushService().gotRawIM(state(id + "1", "composing"));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(conversation).findViewById(R.id.typing_pen_icon) != null
                && conversation.findViewById(R.id.typing_pen_icon).isShown() && !presence.isShown(), 10000));
        PushService.getPushService().gotRawIM(state(id + "2", "inactive"));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(presence).isShown() && !conversation.findViewById(R.id.gallery_container).isShown(), 10000));
    }

    private static String state(String id, String state) {
        return "<message to=\"301\" from=\"3\" type=\"chat\" platform=\"1\" id=\"" + id + "\" msgID=\"" + id + "\" userName=\"Carol Chen\">"
                + "<mstag userName=\"Carol Chen\" /><" + state + " xmlns=\"http://jabber.org/protocol/chatstates\" /></message>\u0000";
    }
}
