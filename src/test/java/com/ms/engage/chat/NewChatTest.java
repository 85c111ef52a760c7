/*
 * Drives a new chat from start to finish against the stub server: from the chat list's compose
 * dialog to the new-chat screen, then to the conversation screen, and back to the list. The list's
 * lifecycle is driven by hand through Instrumentation, since Robolectric does not pause a screen
 * when another starts. Once the new-chat screen is followed, the list is paused and stopped. After
 * the conversation finishes, the list is restarted and started, handed the new-chat screen's
 * result, and resumed. The sent message is checked in three places: on screen, in the server's
 * chat list, and in the list's rows.
 */
package com.ms.engage.chat;

import static org.junit.Assert.assertNotNull;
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
import com.ms.engage.ui.MAConversationScreen;
import com.ms.engage.utils.TimeUtility;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** From the chat list the user starts a chat with a colleague they have not talked to and sends a first message; back on Chats it is listed. */
@RunWith(RobolectricTestRunner.class)
public class NewChatTest {
    @Test
    public void chatWithColleagueIsStarted() throws Exception {
        // The same server instance is queried later for its chat list, so the check sees what the
        // app actually sent.
        StubServer server = TestServer.get();
        MAChatListView list = ChatScreens.openChatList(server, "bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Carol Chen", 20000));

        // the compose button, then "Start chat" in the dialog it opens
        AppDriver.press(list.findViewById(R.id.compose_btn));
        // The result of this wait is ignored; the assertNotNull below reports a missing dialog
        // instead.
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no compose dialog", dialog);
        // This is a one-element array because the lambda may only capture effectively final
        // locals; the lambda stores the found button there so it can be tapped after the wait.
        View[] start = new View[1];
        assertTrue(AppDriver.idleUntil(() -> (start[0] = ChatScreens.find(dialog.getWindow().getDecorView(), "Start chat")) != null, 5000));
        AppDriver.tap(start[0]);
        MAConversationScreen newChat = AppDriver.follow(list, MAConversationScreen.class, 10000);
        // This is done after follow returns, so the list is already behind the new screen when it
        // is paused.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list); // the list behind, as on a device
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(list);

        // the colleague from the list, then "Next"
        ChatScreens.tapRow(newChat, "Alice Admin");
        // The button is found by its visible text; when it is missing, the assertion message lists
        // every text on the screen.
        View next = ChatScreens.find(newChat.getWindow().getDecorView(), "Next");
        assertNotNull(AppDriver.texts(newChat), next);
        AppDriver.tap(next);
        MAComposeScreen conversation = AppDriver.follow(newChat, MAComposeScreen.class, 10000);
        // The conversation screen shows the chosen colleague's name, which proves the pick reached
        // it.
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Alice Admin", 20000));
        // her last-active time from the server (seed active_at)
        assertTrue(AppDriver.texts(conversation), AppDriver.texts(conversation).contains(
                conversation.getString(R.string.str_offline_since, TimeUtility.formatActiveAtTime(1768467600000L, false))));

        EditText input = conversation.findViewById(R.id.message_edit_text);
        input.setText("Welcome aboard, Alice!");
        AppDriver.tap(conversation.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Welcome aboard, Alice!", 10000));
        // A server error is turned into its text rather than thrown, so polling goes on and the
        // last error becomes the assertion message.
        String[] chats = new String[1];
        assertTrue(chats[0], AppDriver.idleUntil(() -> {
            try {
                chats[0] = ChatScreens.serverChats(server);
            } catch (Exception e) {
                chats[0] = e.toString();
            }
            return chats[0].contains("Welcome aboard, Alice!");
        }, 20000));
        // back on Chats: the new chat is listed at once, with its message
        conversation.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(list);
        // The result is delivered before onResume, as the platform delivers results, and it is
        // matched to the request by the new-chat screen's own intent.
        shadowOf(list).receiveResult(newChat.getIntent(), shadowOf(newChat).getResultCode(), shadowOf(newChat).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        // Both the message preview and the colleague's name must show, so a row without its last
        // message fails.
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Welcome aboard, Alice!", 10000) && AppDriver.texts(list).contains("Alice Admin"));
    }
}
