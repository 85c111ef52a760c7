package com.ms.engage.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.ImportantMessageListScreen;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MessageAckMembersList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * A member reads another's important messages (Mark as read in the chat, and in the list the chat's banner opens), shown
 * done at once and after the chat is reopened, the banner gone once none is left; the sender's link counts the reads; a group
 * chat's header opens its members drawer; from it the chat's admin adds a colleague to the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMembersTest {
    @Test
    public void memberIsAddedFromTheDrawer() throws Exception {
        StubServer server = TestServer.get();
        // Carol sends two important messages before Alice opens the chat
        String badges = importantFromCarol(server, "Badges by Monday."), parking = importantFromCarol(server, "Parking closes at six.");
        MAChatListView list = ChatScreens.openChatList(server, "alice@acme.test", "alice-pass-1");
        ChatScreens.tapRow(list, "Lunch plans");
        MAComposeScreen chat = AppDriver.follow(list, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, "Pizza on Friday?", 20000));

        // Carol types: her typing state pushed, the typing bubble shows and the chat stays open
        String typing = String.valueOf(System.currentTimeMillis());
        com.ms.engage.communication.PushService.getPushService().gotRawIM("<message to=\"302\" from=\"3\" type=\"chat\" platform=\"1\" id=\""
                + typing + "\" msgID=\"" + typing + "\" userName=\"Carol Chen\"><mstag userName=\"Carol Chen\" /><composing xmlns=\"http://jabber.org/protocol/chatstates\" /></message>\u0000");
        assertTrue(AppDriver.texts(chat), AppDriver.idleUntil(() -> AppDriver.tick(chat).findViewById(R.id.typing_bubble).isShown()
                && chat.findViewById(R.id.typing_pen_icon) != null && chat.findViewById(R.id.typing_pen_icon).isShown(), 10000));
        assertFalse(chat.isFinishing());

        // Alice reads one of Carol's important messages with its Mark as read in the chat: the server keeps her as read
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, "Badges by Monday.", 20000));
        View[] mark = new View[1];
        assertTrue(AppDriver.idleUntil(() -> (mark[0] = rowOf(chat, "Badges by Monday.").findViewById(R.id.chat_mark_as_read)).isShown(), 10000));
        AppDriver.tap(mark[0]);
        assertTrue(AppDriver.idleUntil(() -> readBy(badges).contains("Alice Admin"), 20000));
        // marked read at once: its row no longer offers Mark as read
        assertTrue(AppDriver.idleUntil(() -> !rowOf(chat, "Badges by Monday.").findViewById(R.id.chat_mark_as_read).isShown(), 10000));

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
        // before anyone read it, its link reads "Sent", not "Read by all" (the chat's members counted)
        String[] link = new String[1];
        assertTrue(link[0], AppDriver.idleUntil(() -> chat.getString(R.string.str_sent_msg).equals(link[0] = ackLink(chat, "Vote by noon.")), 10000));
        ChatScreens.sendAs(server, "bob@acme.test", "bob-pass-2", server.apiBase() + "workflows/acknowledge_message.json",
                "application/x-www-form-urlencoded", "conversation_msg_id=" + sent);
        // the link counts the reads as they come: one of the two others
        String readByOne = chat.getString(R.string.str_read_by) + "\n1/2";
        assertTrue(link[0], AppDriver.idleUntil(() -> readByOne.equals(link[0] = ackLink(chat, "Vote by noon.")), 10000));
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
        // Carol reads it too: "Read by all"
        ChatScreens.sendAs(server, "carol@acme.test", "carol-pass-3", server.apiBase() + "workflows/acknowledge_message.json",
                "application/x-www-form-urlencoded", "conversation_msg_id=" + sent);
        assertTrue(link[0], AppDriver.idleUntil(() -> chat.getString(R.string.str_read_by_all).equals(link[0] = ackLink(chat, "Vote by noon.")), 10000));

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


        // at last, the chat's banner opens the list of its unread important messages: the other one, read there
        AppDriver.tap(chat.findViewById(R.id.important_layout));
        ImportantMessageListScreen important = AppDriver.follow(chat, ImportantMessageListScreen.class, 10000);
        assertTrue(AppDriver.texts(important), ChatScreens.shows(important, "Parking closes at six.", 20000));
        View item = ChatScreens.find(important.getWindow().getDecorView(), "Parking closes at six.");
        AppDriver.tap(((View) item.getParent()).findViewById(R.id.ack_btn));
        assertTrue(AppDriver.idleUntil(() -> readBy(parking).contains("Alice Admin"), 20000));
        // back in the chat, none left: no banner, neither row offers Mark as read; the same once the chat is opened again
        important.finish();
        for (MAComposeScreen open : new MAComposeScreen[]{chat, null}) {
            MAComposeScreen screen = open != null ? open : reopen(list, chat);
            assertTrue(AppDriver.texts(screen), ChatScreens.shows(screen, "Parking closes at six.", 20000) && ChatScreens.shows(screen, "Badges by Monday.", 5000));
            assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> !AppDriver.tick(screen).findViewById(R.id.important_layout).isShown()
                    && !rowOf(screen, "Parking closes at six.").findViewById(R.id.chat_mark_as_read).isShown()
                    && !rowOf(screen, "Badges by Monday.").findViewById(R.id.chat_mark_as_read).isShown(), 10000));
        }
    }

    /** Back from the chat to the chat list, and the chat opened again from its row. */
    private static MAComposeScreen reopen(MAChatListView list, MAComposeScreen chat) throws Exception {
        chat.finish();
        shadowOf(list).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        com.ms.engage.social.Social.backTo(list);
        ChatScreens.tapRow(list, "Lunch plans");
        return AppDriver.follow(list, MAComposeScreen.class, 10000);
    }

    /** Carol's important message to Lunch plans, sent from her own session; its id on the server. */
    private static String importantFromCarol(StubServer server, String text) throws Exception {
        String xml = "<message to=\"302\" id=\"" + System.nanoTime() + "\" is_ack_required=\"true\" ack_type=\"T\"><body>" + text + "</body></message>";
        String answer = ChatScreens.sendAs(server, "carol@acme.test", "carol-pass-3", server.apiBase() + "httpsMessaging",
                "application/x-www-form-urlencoded", "xml=" + java.net.URLEncoder.encode(xml, "UTF-8"));
        return answer.replaceAll("(?s).*?\"msgID\":\"?(\\d+).*", "$1");
    }

    /** Who the server keeps as having read the message (its acknowledgement report's first section). */
    private static String readBy(String messageId) {
        String report = AppDriver.serverGet("workflows/get_acknowledge_report.json?conversation_msg_id=" + messageId);
        return report.substring(0, Math.max(0, report.indexOf("not_acknowledge_users")));
    }

    /** The message list's row that shows the text. */
    private static View rowOf(MAComposeScreen chat, String text) {
        View row = ChatScreens.find(AppDriver.tick(chat).getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        return row;
    }

    /** The acknowledgement link's text under the user's own message. */
    private static String ackLink(MAComposeScreen chat, String text) {
        View row = ChatScreens.find(AppDriver.tick(chat).getWindow().getDecorView(), text);
        while (row != null && !(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        return row == null ? null : String.valueOf(((android.widget.TextView) row.findViewById(R.id.right_ack_count_text)).getText());
    }
}
