package com.ms.engage.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.MAConversationScreen;
import com.ms.engage.ui.NameConvScreen;
import com.ms.engage.ui.ProjectMembersScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** From the chat list the user starts a group chat with two colleagues, names it and starts it (the progress dialog shows meanwhile);
 * its drawer's Members lists them and its Quick find narrows them. A message sent, then Delete all: none left; the
 * drawer's Settings > Delete conversation deletes the chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Test
    public void groupChatIsCreatedWithItsMembers() throws Exception {
        StubServer server = TestServer.get();
        MAChatListView list = ChatScreens.openChatList(server, "bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Carol Chen", 20000));

        AppDriver.press(list.findViewById(R.id.compose_btn));
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View[] start = new View[1];
        assertTrue(AppDriver.idleUntil(() -> (start[0] = ChatScreens.find(dialog.getWindow().getDecorView(), "Start chat")) != null, 5000));
        AppDriver.tap(start[0]);
        MAConversationScreen newChat = AppDriver.follow(list, MAConversationScreen.class, 10000);

        ChatScreens.tapRow(newChat, "Alice Admin");
        ChatScreens.tapRow(newChat, "Carol Chen");
        AppDriver.tap(ChatScreens.find(newChat.getWindow().getDecorView(), "Next"));
        NameConvScreen name = AppDriver.follow(newChat, NameConvScreen.class, 10000);
        ((EditText) name.findViewById(R.id.edit_name_txt)).setText("Offsite crew");
        AppDriver.tap(name, name.getString(R.string.str_start));
        MAComposeScreen conversation = AppDriver.follow(name, MAComposeScreen.class, 20000);
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Offsite crew", 20000));

        String chats = ChatScreens.serverChats(server);
        int at = chats.indexOf("Offsite crew");
        assertTrue(chats, at >= 0);
        String id = chats.substring(0, at).replaceAll("(?s).*\"id\":\"?(\\d+).*", "$1");
        String members = AppDriver.serverGet("conversations/" + id + "/members.json");
        assertTrue(members, members.contains("Alice Admin") && members.contains("Carol Chen") && members.contains("Bob"));

        // the chat's drawer > Members lists the chat's members, with no team's join banner
        AppDriver.tap(conversation.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, conversation.getString(R.string.members_txt), 5000));
        AppDriver.tap(conversation, conversation.getString(R.string.members_txt));
        ProjectMembersScreen membersScreen = AppDriver.follow(conversation, ProjectMembersScreen.class, 10000);
        assertTrue(AppDriver.texts(membersScreen), ChatScreens.shows(membersScreen, "Alice Admin", 20000) && AppDriver.texts(membersScreen).contains("Carol Chen"));
        assertFalse(AppDriver.texts(membersScreen), AppDriver.texts(membersScreen).contains("Join the"));

        // Quick find: a part of one name leaves that member alone, also once the server's search has answered
        EditText find = membersScreen.findViewById(R.id.filter_edit_text);
        AppDriver.tap(find);
        ShadowToast.reset();
        find.setText("Caro");
        AppDriver.idleUntil(() -> false, 4000);
        assertTrue(AppDriver.texts(membersScreen), ChatScreens.shows(membersScreen, "Carol Chen", 5000) && !AppDriver.texts(membersScreen).contains("Alice Admin"));
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast());

        // a message sent, then its Delete > Delete all, confirmed: no message left on the server or the screen
        membersScreen.finish();
        ((EditText) conversation.findViewById(R.id.message_edit_text)).setText("Bring snacks.");
        AppDriver.tap(conversation.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> history(server, id).contains("Bring snacks."), 20000));
        View[] delete = new View[1]; // pressed again while the list still redraws the sent row
        assertTrue(AppDriver.idleUntil(() -> {
            ChatScreens.longPress(conversation, "Bring snacks.");
            return (delete[0] = ChatScreens.barItem(conversation.getWindow().getDecorView(), "Delete")) != null;
        }, 20000));
        AppDriver.tap(delete[0]);
        AppDriver.pickInPopup("Delete all");
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !history(server, id).contains("Bring snacks."), 20000));
        assertTrue(AppDriver.texts(conversation), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(conversation)).contains("Bring snacks."), 10000));

        // the drawer's Settings > Delete conversation > Yes: the server drops the chat, the list no longer shows it
        if (!AppDriver.texts(conversation).contains(conversation.getString(R.string.settings_str))) // the drawer still open from Members, else opened
            AppDriver.tap(conversation.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, conversation.getString(R.string.settings_str), 5000));
        AppDriver.tap(conversation, conversation.getString(R.string.settings_str));
        MAGroupSettingsScreen settings = AppDriver.follow(conversation, MAGroupSettingsScreen.class, 10000);
        AppDriver.tap(settings.findViewById(R.id.delete_conv_btn));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("chats/consolidate_list.json").contains("Offsite crew"), 20000));
        assertTrue(AppDriver.idleUntil(settings::isFinishing, 10000));
        shadowOf(conversation).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(conversation.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list); // the list comes back
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(list)).contains("Offsite crew"), 20000));
    }

    private static String history(StubServer server, String id) {
        try { return ChatScreens.serverHistory(server, id); } catch (Exception e) { return e.toString(); }
    }
}
