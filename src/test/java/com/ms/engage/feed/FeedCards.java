package com.ms.engage.feed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;

/** The feed's cards and its compose button, reached as a user reaches them. */
final class FeedCards {
    private FeedCards() {
    }

    /** The card of a shown feed list that holds the text, the list scrolled down to it as a user would. */
    static View card(Activity screen, String text) throws Exception {
        View[] card = new View[1];
        assertTrue("no card with " + text + ":\n" + AppDriver.texts(screen),
                AppDriver.idleUntil(() -> (card[0] = scrolledTo(AppDriver.tick(screen).getWindow().getDecorView(), text)) != null, 30000));
        return card[0];
    }

    /** Whether a shown feed list holds a card with the text (the list scrolled through as a user would). */
    static boolean listed(Activity screen, String text) {
        return scrolledTo(screen.getWindow().getDecorView(), text) != null;
    }

    /** How many cards of a shown feed list show the text (the list scrolled through as a user would). */
    static int cardsShowing(Activity screen, String text) {
        return cardsShowing(screen.getWindow().getDecorView(), text);
    }

    private static int cardsShowing(View v, String text) {
        int count = 0;
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView list = (RecyclerView) v;
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                AppDriver.layOut(list.getRootView());
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
                if (row != null && OpenPostTest.textView(row.itemView, text) != null)
                    count++;
            }
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                count += cardsShowing(((ViewGroup) v).getChildAt(i), text);
        return count;
    }

    /** How many texts of a card show the text. */
    static int timesShown(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return 0;
        int count = v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text) ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                count += timesShown(((ViewGroup) v).getChildAt(i), text);
        return count;
    }

    /** Another user (signed in on another device) posts an update to everyone, through the server's API. */
    static void postAs(String email, String password, String text) throws Exception {
        sendAs(email, password, "feeds.json", text);
    }

    /** Another user (signed in on another device) comments on a feed, through the server's API. */
    static void commentAs(String email, String password, String feedId, String text) throws Exception {
        sendAs(email, password, "feeds/" + feedId + "/comments.json", text);
    }

    private static void sendAs(String email, String password, String path, String text) throws Exception {
        String base = com.ms.engage.TestServer.get().apiBase();
        String session = sessionOf(email, password);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(base + path + "?_felix_session_id=" + session).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().write(("body=" + java.net.URLEncoder.encode(text, "UTF-8")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(post.getResponseCode() == 200);
    }

    /** Signs a user in through the server's API (as their other device does); their session. */
    private static String sessionOf(String email, String password) throws Exception {
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(com.ms.engage.TestServer.get().apiBase() + "login.json").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password="
                + java.net.URLEncoder.encode(password, "UTF-8")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(login.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").get("session_id").getAsString();
    }

    /** Another user (signed in on another device) writes in a chat: their app's push socket sends the message to the server. */
    static void chatAs(String email, String password, String conversationId, String text) throws Exception {
        String session = sessionOf(email, password);
        try (java.net.Socket socket = new java.net.Socket(com.ms.engage.TestServer.get().host(), com.ms.engage.TestServer.get().pushPort())) {
            socket.getOutputStream().write(("<iq type=\"set\"><pubsub><subscribe jid=\"" + session + "\"/></pubsub></iq><message to=\""
                    + conversationId + "\" type=\"chat\" id=\"" + System.currentTimeMillis() + "\"><body>" + text + "</body></message>")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            java.util.Scanner answers = new java.util.Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\u0000");
            while (!answers.next().startsWith("<ackMessage")) ; // the server kept the message
        }
    }

    /** The first view of the kind inside v. */
    static <T extends View> T find(View v, Class<T> kind) {
        if (kind.isInstance(v))
            return kind.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }

    static View scrolledTo(View v, String text) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView list = (RecyclerView) v;
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                AppDriver.layOut(list.getRootView());
                View row = OpenPostTest.rowShowing(list, text);
                if (row != null)
                    return row;
            }
            return null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View row = scrolledTo(((ViewGroup) v).getChildAt(i), text);
                if (row != null)
                    return row;
            }
        return null;
    }

    /** Taps a text where it shows the part (a link in a post's text), as a finger on the screen would. */
    static void tapText(android.widget.TextView text, String part) {
        AppDriver.layOut(text.getRootView());
        assertTrue("not shown: " + text, text.isShown() && text.getWidth() > 0 && text.getHeight() > 0 && text.getLayout() != null);
        int at = text.getText().toString().indexOf(part) + 1;
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(at);
        float x = layout.getPrimaryHorizontal(at) + text.getTotalPaddingLeft() - text.getScrollX();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop() - text.getScrollY();
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the link on the part of a text; the screen the link names (as the system resolves it) opens, and what it starts. */
    static <T extends Activity> T followLink(Activity screen, android.widget.TextView text, String part, Class<T> expected) throws Exception {
        while (org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity() != null) ;
        tapText(text, part);
        return followStarted(screen, expected);
    }

    /** The screen that the link a screen just started names (as the system resolves it) opens, and what it starts. */
    static <T extends Activity> T followStarted(Activity screen, Class<T> expected) throws Exception {
        android.content.Intent link = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertTrue("no link followed on " + screen, link != null && link.getData() != null);
        android.content.pm.ResolveInfo opens = screen.getPackageManager().resolveActivity(link, 0);
        assertTrue("nothing opens " + link, opens != null);
        Activity linked = org.robolectric.Robolectric.buildActivity(Class.forName(opens.activityInfo.name).asSubclass(Activity.class), link).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // it opens the screen after a moment
        return AppDriver.follow(linked, expected, 10000);
    }

}
