package com.ms.engage.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The chat screens as a signed-in user reaches them. */
public final class ChatScreens {
    private ChatScreens() {
    }

    /** Signs the user in as on an earlier run, starts the app and opens the chat list from the side menu's entry. */
    static MAChatListView openChatList(StubServer server, String email, String password) throws Exception {
        AppDriver.restoreSession(server, email, password);
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        return AppDriver.openFromMenu(feed, "Chats", MAChatListView.class);
    }

    /** Taps the row of the list that shows the given text, once it shows. */
    static void tapRow(Activity activity, String text) throws Exception {
        assertTrue(AppDriver.texts(activity), AppDriver.idleUntil(() -> find(activity.getWindow().getDecorView(), text) != null, 20000));
        AppDriver.tap(activity, text);
    }

    /** Opens the chat list and from it the conversation shown under the given name. */
    static MAComposeScreen openConversation(StubServer server, String email, String password, String name) throws Exception {
        MAChatListView list = openChatList(server, email, password);
        tapRow(list, name);
        return AppDriver.follow(list, MAComposeScreen.class, 10000);
    }

    /**
     * From the landing screen, Chats > the chat shown under the name: the text typed and sent. Returns the body of the
     * last message the server keeps in the chat once it holds the text (within 15 s).
     */
    public static String sendFromLanding(BaseFeedListActivity feed, String name, String conversationId, String text) throws Exception {
        MAChatListView chats = AppDriver.openFromMenu(feed, "Chats", MAChatListView.class);
        tapRow(chats, name);
        MAComposeScreen chat = AppDriver.follow(chats, MAComposeScreen.class, 10000);
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText(text);
        AppDriver.tap(chat.findViewById(R.id.send_btn_lyt));
        String history = "chats/get_history.json?conversation_id=" + conversationId + "&created_at=0&limit=-100";
        AppDriver.idleUntil(() -> AppDriver.serverGet(history).contains(text), 15000);
        JsonArray messages = JsonParser.parseString(AppDriver.serverGet(history)).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("CHAT_MESSAGE_LIST");
        return messages.get(messages.size() - 1).getAsJsonObject().get("body").getAsString();
    }

    /**
     * Draws the screen once, as the device does after a tap (Robolectric does not draw by itself): a pager's page
     * change moves on only as the window is drawn. Returns true, to be waited on.
     */
    public static boolean drawn(Activity activity) {
        View root = AppDriver.tick(activity).getWindow().getDecorView();
        AppDriver.layOut(root);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The messages of a conversation as the server keeps them (its history, read with the user's session). */
    static String serverHistory(StubServer server, String conversationId) throws Exception {
        String session = PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getString("session_id", "");
        HttpsURLConnection c = (HttpsURLConnection) new URL(server.apiBase() + "chats/get_history.json?conversation_id="
                + conversationId + "&created_at=0&limit=-100&_felix_session_id=" + session).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What another member's app sends to the server from their own session (signed in as the sign-in screen does). */
    static String sendAs(StubServer server, String email, String password, String url, String contentType, String body) throws Exception {
        return sendAs(server, email, password, url, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static String sendAs(StubServer server, String email, String password, String url, String contentType, byte[] body) throws Exception {
        HttpsURLConnection login = (HttpsURLConnection) new URL(server.apiBase() + "login.json").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String session = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*\"session_id\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        HttpsURLConnection c = (HttpsURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "_felix_session_id=" + session).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        c.getOutputStream().write(body);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user's chats as the server lists them (with each one's last message). */
    static String serverChats(StubServer server) throws Exception {
        return AppDriver.serverGet("chats/consolidate_list.json");
    }

    /** Presses and holds the shown text (a message) as a user would; it must be shown and have a size. */
    static void longPress(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        assertTrue(AppDriver.texts(activity), v != null);
        AppDriver.layOut(v.getRootView());
        assertTrue(text + " not shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown item of the bar a long press opened: its icon, labelled with its title. */
    static View barItem(View v, String title) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && title.contentEquals(String.valueOf(v.getContentDescription())) && ((TextView) v).getCompoundDrawables()[0] != null) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = barItem(((ViewGroup) v).getChildAt(i), title);
                if (f != null) return f;
            }
        return null;
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits until the screen shows the text; the main looper's clock moves on meanwhile, so that frames and delayed posts run. */
    static boolean shows(Activity activity, String text, long ms) throws Exception {
        return AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return AppDriver.texts(activity).contains(text);
        }, ms);
    }
}
