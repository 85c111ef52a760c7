package com.ms.engage.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MessageAckMembersList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A group chat's header opens its members drawer; from it the chat's admin adds a colleague to the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatMembersTest {
    @Test
    public void memberIsAddedFromTheDrawer() throws Exception {
        StubServer server = TestServer.get();
        MAComposeScreen chat = ChatScreens.openConversation(server, "alice@acme.test", "alice-pass-1", "Lunch plans");
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, "Pizza on Friday?", 20000));
        // Carol types: her typing state pushed, the typing bubble shows and the chat stays open
        String typing = String.valueOf(System.currentTimeMillis());
        com.ms.engage.communication.PushService.getPushService().gotRawIM("<message to=\"302\" from=\"3\" type=\"chat\" platform=\"1\" id=\""
                + typing + "\" msgID=\"" + typing + "\" userName=\"Carol Chen\"><mstag userName=\"Carol Chen\" /><composing xmlns=\"http://jabber.org/protocol/chatstates\" /></message>\u0000");
        assertTrue(AppDriver.texts(chat), AppDriver.idleUntil(() -> AppDriver.tick(chat).findViewById(R.id.typing_bubble).isShown()
                && chat.findViewById(R.id.typing_pen_icon) != null && chat.findViewById(R.id.typing_pen_icon).isShown(), 10000));
        assertFalse(chat.isFinishing());

        // an important message sent (special menu > Set as important), Bob acknowledges it; a tap on its acknowledgement
        // link opens the report: Bob under "Has read it", Carol (not yet) under the other section
        AppDriver.tap(chat.findViewById(R.id.add_special_message));
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, chat.getString(R.string.str_set_as_imp), 5000));
        AppDriver.tap(chat, chat.getString(R.string.str_set_as_imp));
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText("Vote by noon.");
        AppDriver.tap(chat.findViewById(R.id.send_btn_lyt));
        String[] history = new String[1];
        assertTrue(AppDriver.idleUntil(() -> (history[0] = AppDriver.serverGet("chats/get_history.json?conversation_id=302&created_at=0&limit=-100")).contains("Vote by noon."), 20000));
        String sent = history[0].substring(0, history[0].indexOf("Vote by noon.")).replaceAll("(?s).*\"msgID\":\"?(\\d+).*", "$1");
        ChatScreens.sendAs(server, "bob@acme.test", "bob-pass-2", server.apiBase() + "workflows/acknowledge_message.json",
                "application/x-www-form-urlencoded", "conversation_msg_id=" + sent);
        View row = ChatScreens.find(AppDriver.tick(chat).getWindow().getDecorView(), "Vote by noon.");
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        AppDriver.tap(row.findViewById(R.id.right_ack_visibility_layout));
        MessageAckMembersList report = AppDriver.follow(chat, MessageAckMembersList.class, 10000);
        assertTrue(AppDriver.texts(report), ChatScreens.shows(report, "Carol Chen", 20000));
        String shown = AppDriver.texts(report);
        assertTrue(shown, shown.indexOf("Has read it (1)") < shown.indexOf("Bob Builder") && shown.indexOf("Bob Builder") < shown.indexOf("read it yet (1)")
                && shown.indexOf("read it yet (1)") < shown.indexOf("Carol Chen") && shown.indexOf("Has read it (1)") >= 0);
        report.finish();

        AppDriver.tap(chat.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, chat.getString(R.string.members_txt), 5000));
        AppDriver.tap(chat, chat.getString(R.string.add_coworker_btn));
        AddCoworkerScreen picker = AppDriver.follow(chat, AddCoworkerScreen.class, 10000);

        // the colleagues are listed before anything is typed
        ListView colleagues = picker.findViewById(R.id.coworker_list);
        assertTrue(AppDriver.idleUntil(() -> colleagues.getCount() >= 3, 20000));
        AppDriver.tap(AppDriver.rowOf(colleagues, "Dan Newhire"));
        AppDriver.tap(picker, picker.getString(R.string.done));
        assertTrue(AppDriver.idleUntil(picker::isFinishing, 20000));
        String members = AppDriver.serverGet("conversations/302/members.json");
        assertTrue(members, members.contains("Dan Newhire"));
    }
}
