package com.ms.engage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAColleagueListForShare;
import com.ms.engage.ui.MAComposeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * In a conversation the user types a message and sends it: it shows in the conversation and the server keeps it; a long
 * press on it, the bar's Delete > Delete and the confirmation remove it from the conversation and from the server; the
 * bar's Forward on another message opens the colleague picker, whose title reads at the top and whose colleague rows
 * are compact and pick a colleague; the message forwarded to a colleague with no chat yet is kept in their new chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

        // its tick turns green once the server has taken it, and only then does its bar offer Delete
        int green = androidx.core.content.ContextCompat.getColor(conversation, R.color.chat_tick_green_color);
        assertTrue(AppDriver.texts(conversation), AppDriver.idleUntil(() -> {
            View sent = ChatScreens.find(AppDriver.tick(conversation).getWindow().getDecorView(), "Lunch at noon?");
            return sent != null && ((TextView) ((View) sent.getParent()).findViewById(R.id.right_acknowledge)).getCurrentTextColor() == green;
        }, 20000));
        ChatScreens.longPress(conversation, "Lunch at noon?");
        View delete = ChatScreens.barItem(conversation.getWindow().getDecorView(), "Delete");
        assertNotNull(AppDriver.tree(conversation.getWindow().getDecorView(), ""), delete);
        AppDriver.tap(delete);
        AppDriver.pickInPopup("Delete");
        AppDriver.tap(AppDriver.rowWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        assertTrue(AppDriver.texts(conversation), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(conversation)).contains("Lunch at noon?"), 10000));
        assertFalse(ChatScreens.serverHistory(server, "301").contains("Lunch at noon?"));

        ChatScreens.longPress(conversation, "Yes, they are in Docs > Designs.");
        View forward = ChatScreens.barItem(conversation.getWindow().getDecorView(), "Forward");
        assertNotNull(AppDriver.tree(conversation.getWindow().getDecorView(), ""), forward);
        AppDriver.tap(forward);
        MAColleagueListForShare share = AppDriver.follow(conversation, MAColleagueListForShare.class, 10000);
        assertTrue(AppDriver.contrastOnScreen((TextView) share.findViewById(R.id.conv_name_text)) >= 4.5);
        View header = share.findViewById(R.id.conv_name_text);
        View decor = share.getWindow().getDecorView();
        int[] at = new int[2];
        header.getLocationInWindow(at);
        assertTrue(AppDriver.tree(decor, ""), at[1] < decor.getHeight() / 4);
        assertEquals(decor.getWidth(), ((View) share.findViewById(R.id.share_header_layout)).getWidth());
        View row = AppDriver.rowWith(share, "Carol Chen");
        assertNotNull(AppDriver.tree(decor, ""), row);
        AppDriver.layOut(decor);
        assertTrue(AppDriver.tree(row, ""), row.getHeight() < 120 * decor.getResources().getDisplayMetrics().density);
        AppDriver.tap(row);
        assertTrue(((CheckBox) AppDriver.rowWith(share, "Carol Chen").findViewById(R.id.checkbox_btn)).isChecked());

        // Dan too, whom Bob has no chat with, then Send: the server makes their chat and keeps the message in it
        AppDriver.tap(AppDriver.rowWith(share, "Dan Newhire"));
        AppDriver.tap(share.findViewById(R.id.drawer_txt));
        String[] dan = {""};
        assertTrue(dan[0], AppDriver.idleUntil(() -> (dan[0] = lastMessage(server, "Dan Newhire")).equals("Yes, they are in Docs > Designs."), 20000));
    }

    /** The last message the server keeps in Bob's chat of the given name ("" when there is none). */
    private static String lastMessage(StubServer server, String name) {
        try {
            for (JsonElement chat : JsonParser.parseString(ChatScreens.serverChats(server)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("conversations"))
                if (name.equals(chat.getAsJsonObject().get("name").getAsString())) {
                    JsonArray list = JsonParser.parseString(ChatScreens.serverHistory(server, chat.getAsJsonObject().get("id").getAsString()))
                            .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("CHAT_MESSAGE_LIST");
                    return list.size() == 0 ? "" : list.get(list.size() - 1).getAsJsonObject().get("body").getAsString();
                }
            return "";
        } catch (Exception e) {
            return e.toString();
        }
    }
}
