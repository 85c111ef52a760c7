package com.ms.engage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.storage.DBManager;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Bob sends two messages in Lunch plans and leaves; with the app's in-memory list empty (as after a new start) the chat
 * opens on its stored messages while the server answers 503, and again with no network, under a readable "No network
 * connection" banner that goes when the connection returns, comes back when it is lost with the chat open, and on the
 * chat list hides on a tap. Bob's chat with Carol, left at once after a message with the network up, keeps its stored
 * messages past the chat list's reload (its what-is-new answer names only the chats changed) and opens on them offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineChatTest {
    private StubServer server;

    @Test
    public void storedMessagesShowWithoutTheServer() throws Exception {
        server = TestServer.get();
        MAChatListView list = ChatScreens.openChatList(server, "bob@acme.test", "bob-pass-2");
        // the list's own requests answered first (its presence answer empties the chats' lists in memory)
        settle();
        // at a user's pace, the network up: a message to Carol, Back at once, and the chat list reloads
        ChatScreens.tapRow(list, "Carol Chen");
        MAComposeScreen carol = AppDriver.follow(list, MAComposeScreen.class, 10000);
        controller(list).pause().stop();
        assertTrue(AppDriver.texts(carol), ChatScreens.shows(carol, "Yes, they are in Docs > Designs.", 20000));
        send(carol, "The logo files are open, thanks.");
        carol.onBackPressed();
        controller(carol).pause().stop().destroy();
        controller(list).restart().resume();
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Lunch plans", 10000));
        MAComposeScreen chat = open(list);
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, "Pizza on Friday?", 20000));
        send(chat, "Friday works for me.");
        // its sending answered before the next one is typed
        settle();
        send(chat, "Shall I book the corner table?");
        assertTrue(AppDriver.idleUntil(() -> history().contains("Shall I book the corner table?"), 20000));

        // the requests under way answered, so that no chat list answer comes after the 503
        settle();
        // the server answers 503: the chat opens on its stored messages, and leaving keeps them stored
        server.maintenance(true);
        leave(chat, list);
        chat = open(list);
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, "Shall I book the corner table?", 10000));
        assertTrue(AppDriver.texts(chat), AppDriver.texts(chat).contains("Friday works for me."));
        leave(chat, list);

        // no network at all: the chat opens on them under the banner, which reads on its bar
        ConnectivityManager network = list.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = network.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        connection(null, null);
        chat = open(list);
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, "Shall I book the corner table?", 10000));
        TextView banner = banner(chat);
        assertEquals("No network connection", banner.getText().toString());
        assertTrue(AppDriver.contrastOnScreen(banner) >= 4.5);
        // the connection returns: the banner goes; lost again with the chat open: it is back
        connection(wifi, mobile);
        MAComposeScreen open = chat;
        assertTrue(AppDriver.idleUntil(() -> banner(open) == null, 10000));
        connection(null, null);
        assertTrue(AppDriver.idleUntil(() -> banner(open) != null && banner(open).isShown(), 10000));
        leave(chat, list);

        // on the chat list the banner shows too, and a tap hides it
        assertTrue(AppDriver.idleUntil(() -> banner(list) != null, 5000));
        assertEquals("No network connection", banner(list).getText().toString());
        AppDriver.tap(list.findViewById(R.id.toast_layout_root));
        assertTrue(AppDriver.idleUntil(() -> banner(list) == null, 5000));
        // the chat with Carol, left at once, opens on its stored messages too (its list in memory emptied, as after a new
        // start); the one sent just before Back is not among them: leaving stores only messages the server has taken
        MAConversationCache.getInstance().getConversationFromMaster("301").convers.clear();
        ChatScreens.tapRow(list, "Carol Chen");
        carol = AppDriver.follow(list, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(carol), ChatScreens.shows(carol, "Yes, they are in Docs > Designs.", 10000));
        assertTrue(AppDriver.texts(carol), AppDriver.texts(carol).contains("Hi Carol, do you have the logo files?"));
        connection(wifi, mobile);
    }

    @After
    public void bringBack() {
        if (server != null) server.maintenance(false);
    }

    /** The chat opened from the list's row; the list stopped behind it, as the platform stops it. */
    private MAComposeScreen open(MAChatListView list) throws Exception {
        ChatScreens.tapRow(list, "Lunch plans");
        MAComposeScreen chat = AppDriver.follow(list, MAComposeScreen.class, 10000);
        controller(list).pause().stop();
        return chat;
    }

    private static ActivityController<?> controller(Activity screen) {
        return ReflectionHelpers.getField(shadowOf(screen), "controller");
    }

    private static void send(MAComposeScreen chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText(text);
        AppDriver.tap(chat.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.texts(chat), ChatScreens.shows(chat, text, 10000));
    }

    /** Back: the chat stopped and the list started again, as the platform does; then, as after a new start, its messages gone from memory. */
    private static void leave(MAComposeScreen chat, MAChatListView list) throws Exception {
        chat.onBackPressed();
        controller(chat).pause().stop().destroy();
        controller(list).restart().resume();
        assertTrue("stored " + stored("302"), AppDriver.idleUntil(() -> stored("302") == 3, 10000));
        MAConversationCache.getInstance().getConversationFromMaster("302").convers.clear();
    }

    private static int stored(String conversation) {
        synchronized (com.ms.engage.Cache.Cache.lock) {
            SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
            try (Cursor c = db.rawQuery("SELECT count(*) FROM message_table WHERE conv_id = ?", new String[]{conversation})) {
                c.moveToFirst();
                return c.getInt(0);
            } finally {
                db.close();
            }
        }
    }

    /** Wifi and mobile data set as given, and the change broadcast as the platform does. */
    private static void connection(NetworkInfo wifi, NetworkInfo mobile) throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        NetworkInfo now = wifi != null && wifi.isConnected() ? wifi : mobile != null ? mobile : org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", now));
        AppDriver.idleUntil(() -> false, 300);
    }

    /** Waits until no new request has come for a second. */
    private void settle() throws Exception {
        AppDriver.idleUntil(() -> {
            int before = server.requestsCount(" ");
            tick(1000);
            return before == server.requestsCount(" ");
        }, 10000);
    }

    private static void tick(long ms) {
        try {
            AppDriver.idleUntil(() -> false, ms);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String history() {
        try {
            return ChatScreens.serverHistory(server, "302");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** The no-network banner's text, when the screen shows it. */
    private static TextView banner(Activity screen) {
        View root = AppDriver.tick(screen).findViewById(R.id.toast_layout_root);
        return root == null ? null : root.findViewById(R.id.textView);
    }
}
