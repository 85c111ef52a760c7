/*
 * Runs one device through two users in turn. Alice's session is restored, she opens her to-dos,
 * the Shared with me tab and the Lunch plans chat, and then she signs out through Settings and its
 * confirmation dialog. Her session id, kept before signing out, is then sent to the server until
 * the server refuses it, and the stored preferences are checked. Bob signs in on the same screen
 * and goes through a chat send, the same chat, his to-dos and each sharer's list; all of this
 * checks that nothing of Alice's session carries over into his.
 */
package com.ms.engage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.chat.ChatScreens;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.ui.ToDoDetailsActivity;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.PreferencesFragment;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/**
 * A signed-in user (Alice, who has looked at her to-dos) signs out from Settings: the server's session ends, the stored one
 * goes, the sign-in screen opens. Bob then signs in there: To-Do lists his own to-dos, and Shared with me lists Alice, who
 * shares a section with him, and Carol; Alice's row opens the to-dos of that section, each of which opens; Carol's, hers.
 * Lunch plans, opened by Alice before, shows Bob her message as another member's.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Test
    public void signOutReturnsToSignIn() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "alice@acme.test", "alice-pass-1");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity landing = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        // The id is kept now so it can be sent to the server after sign-out.
        String session = Engage.sessionId;
        ToDoListActivity hers = AppDriver.openFromMenu(landing, "To-Do", ToDoListActivity.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(hers)).contains("Renew the cleaning contract"), 20000));
        // The shared tab is opened while Alice is signed in, so her shared lists have been loaded
        // once before she leaves.
        AppDriver.tapTab(hers, "Shared with me");
        // The first call opens the chat as Alice; its result is not needed here.
        lunchPlans(landing); // a chat Bob is in too, its messages held


        Preferences settings = AppDriver.openFromMenu(landing, "Settings", Preferences.class);
        AppDriver.idleUntil(() -> false, 300);
        PreferencesFragment fragment = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("Preferences");
        // The logout row opens a confirmation dialog, and only its Yes button signs out.
        Settings.tapRow(settings, fragment.getPreferenceScreen().findPreference("logout_preference"));
        AppCompatDialog confirm = (AppCompatDialog) ShadowDialog.getLatestDialog();
        AppDriver.tap(confirm.findViewById(R.id.signout_yes_btn_id));

        LoginView signIn = AppDriver.follow(settings, LoginView.class, 20000);
        // The old cookie is sent until the server answers 401; sessionStatus gives -1 on a failed
        // connection, so the poll keeps going.
        assertTrue(AppDriver.idleUntil(() -> sessionStatus(server, session) == 401, 10000));
        // The default "x" makes the check fail if the key is missing, so only a stored empty
        // string passes.
        assertEquals("", PulsePreferencesUtility.INSTANCE.get(settings).getString("session_id", "x"));
        // The default false means true must actually be stored.
        assertTrue(PulsePreferencesUtility.INSTANCE.get(settings).getBoolean("last_logged_in", false));

        ((EditText) signIn.findViewById(R.id.login_id_edit)).setText("bob@acme.test");
        ((EditText) signIn.findViewById(R.id.password_edit)).setText("bob-pass-2");
        ((EditText) signIn.findViewById(R.id.domainid_edit)).setText(server.domainUrl());
        AppDriver.tap(signIn.findViewById(R.id.login_btn));
        Robolectric.buildService(MAFirebaseService.class).create().get().onNewToken("robolectric-device-token"); // as Firebase would
        BaseFeedListActivity feed = AppDriver.follow(signIn, BaseFeedListActivity.class, 60000);
        String text = "Carol, the new door codes are on the board.";
        // Sent to Carol from the feed straight after sign-in, the text the call returns must be
        // the text typed.
        assertEquals(text, ChatScreens.sendFromLanding(feed, "Carol Chen", "301", text)); // at once, as after a restart
        // Opened again as Bob, the same message must sit in the left bubble, where another
        // member's messages go.
        assertEquals(R.id.left_msg_txt, lunchPlans(feed).getId()); // Alice's message, on her side as Bob sees it
        ToDoListActivity his = AppDriver.openFromMenu(feed, "To-Do", ToDoListActivity.class);
        AppDriver.tapTab(his, "Pending");
        assertTrue(AppDriver.texts(his), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(his)).contains("Book flights for the offsite"), 20000));
        // Alice's task must not show up in Bob's own Pending list.
        assertFalse(AppDriver.texts(his), AppDriver.texts(his).contains("Renew the cleaning contract"));
        AppDriver.tapTab(his, "Shared with me");
        assertTrue(AppDriver.texts(his), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(his)).contains("Alice Admin"), 20000));
        AppDriver.tap(his, "Alice Admin");
        ToDoListActivity shared = AppDriver.follow(his, ToDoListActivity.class, 10000);
        // The (?s) flag lets .* span line breaks; the section title must be followed directly by
        // its task on the next line.
        assertTrue(AppDriver.texts(shared), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(shared)).matches("(?s).*Office upkeep\\nRenew the cleaning contract\\n.*"), 20000));
        // Only the shared section is listed, so Alice's other task stays out.
        assertFalse(AppDriver.texts(shared), AppDriver.texts(shared).contains("Draft the board letter"));
        AppDriver.tap(shared, "Renew the cleaning contract");
        ToDoDetailsActivity details = AppDriver.follow(shared, ToDoDetailsActivity.class, 10000);
        assertEquals("Renew the cleaning contract", ((EditText) details.findViewById(R.id.todo_txt_item)).getText().toString());
        // The tap goes to Bob's list activity, which is still live under the screens opened over
        // it.
        AppDriver.tap(his, "Carol Chen"); // the next sharer's row opens hers
        ToDoListActivity carols = AppDriver.follow(his, ToDoListActivity.class, 10000);
        assertTrue(AppDriver.texts(carols), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(carols)).matches("(?s).*Lobby\\nWater the lobby plants\\n.*"), 20000));
        assertFalse(AppDriver.texts(carols), AppDriver.texts(carols).contains("Renew the cleaning contract"));
    }

    /** Chats > Lunch plans: the view that shows Alice's "Pizza on Friday?", once shown. */
    private static View lunchPlans(BaseFeedListActivity landing) throws Exception {
        MAChatListView chats = AppDriver.openFromMenu(landing, "Chats", MAChatListView.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(chats), "Lunch plans") != null, 20000));
        AppDriver.tap(chats, "Lunch plans");
        MAComposeScreen chat = AppDriver.follow(chats, MAComposeScreen.class, 10000);
        View[] shown = new View[1];
        assertTrue(AppDriver.texts(chat), AppDriver.idleUntil(() -> (shown[0] = ChatScreens.find(AppDriver.tick(chat).getWindow().getDecorView(), "Pizza on Friday?")) != null, 15000));
        return shown[0];
    }

    /**
     * Returns the HTTP status of configuration.json for that session cookie, or -1 if the request
     * throws.
     */
    private static int sessionStatus(StubServer server, String session) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.apiBase() + "configuration.json").openConnection();
            c.setRequestProperty("Cookie", "_felix_session_id=" + session);
            return c.getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
