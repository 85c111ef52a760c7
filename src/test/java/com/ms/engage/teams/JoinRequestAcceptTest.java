package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.engage.AppDriver;
import com.ms.engage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob and Dan assign Carol 40 tasks. Carol, the admin of the private project Website Redesign, scrolls her feed's Activities to its end (every notification listed once, in order), finds Dan's request to join it in her feed's Activities (a tab of the company's feed tab order, which the app keeps from her own profile) and taps Accept: the server keeps Dan as a member. A tap on Dan's like there marks that one notification read, not the join request; with another read, the header's bell shows the server's unread count; a task's notification opens the task, a file's the file. */
@RunWith(RobolectricTestRunner.class)
public class JoinRequestAcceptTest {
    @Test
    public void theOwnerAcceptsAJoinRequestFromHerActivities() throws Exception {
        Ui.tipsSeen();
        // Bob and Dan assign Carol (3) 40 tasks, Stock check 01 to 40 (Bob the odd ones): 40 notifications of hers
        String bob = sessionOf("bob@acme.test", "bob-pass-2"), dan = sessionOf("dan@acme.test", "dan-pass-4");
        for (int i = 1; i <= 40; i++)
            postAs(i % 2 == 1 ? bob : dan, "tasks.json", "assigned_to=3&name=" + String.format("Stock+check+%02d", i));
        postAs(bob, "v2/files/452/replace.json", "message=Bigger+logo"); // Bob's notice of a new version of her file
        // her own profile brings the company's feed tabs, which the app keeps; started again, her feed has Activities
        com.ms.engage.ui.feed.BaseFeedListActivity first = AppDriver.landing("carol@acme.test", "carol-pass-3");
        AppDriver.tapMenuRow(first, "Carol Chen");
        AppDriver.pickInPopup("Show profile");
        com.ms.engage.ui.SelfProfileView profile = AppDriver.follow(first, com.ms.engage.ui.SelfProfileView.class, 10000);
        AppDriver.tap(((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.idleUntil(() -> com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get(profile).getString("feed_tab_order", "").contains("ACTIVITIES"), 20000));
        profile.finish();
        first.finish();
        com.ms.engage.ui.feed.BaseFeedListActivity feed = AppDriver.follow(org.robolectric.Robolectric.buildActivity(com.ms.engage.Engage.class).setup().get(),
                com.ms.engage.ui.feed.BaseFeedListActivity.class, 20000);
        assertFalse(AppDriver.serverGet("projects/102/members.json").contains("\"Dan Newhire\""));
        assertTrue(AppDriver.idleUntil(() -> Ui.text(AppDriver.tick(feed), "Activities") != null, 20000));
        AppDriver.tapTab(feed, "Activities");
        // scrolled to its end, Activities lists every notification once, in the server's order (newest first)
        java.util.List<String> expected = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement n : com.google.gson.JsonParser.parseString(AppDriver.serverGet("users/notifications.json?limit=100"))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("notifications"))
            expected.add(n.getAsJsonObject().get("message").getAsString());
        assertTrue(expected.toString(), expected.size() == 43 && expected.contains("Bob Builder assigned you a task: Stock check 01"));
        androidx.recyclerview.widget.RecyclerView list = feed.findViewById(R.id.notification_list);
        assertTrue(Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 20000));
        Ui.waitFor(() -> {
            int last = list.getAdapter().getItemCount() - 1;
            list.scrollToPosition(last);
            AppDriver.layOut(list.getRootView());
            return list.getAdapter().getItemViewType(last) != 2 && list.getAdapter().getItemCount() >= expected.size();
        }, 30000);
        java.util.List<String> listed = new java.util.ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppDriver.layOut(list.getRootView());
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView.findViewById(R.id.notification_msg_txt) != null)
                listed.add(((android.widget.TextView) holder.itemView.findViewById(R.id.notification_msg_txt)).getText().toString());
        }
        assertEquals(expected, listed);
        list.scrollToPosition(0); // back at its top
        AppDriver.layOut(list.getRootView());
        Ui.shows(feed, "Dan Newhire asked to join Website Redesign", 20000);
        // a tap on Dan's like opens it and marks that one read; the join request stays unread
        Ui.shows(feed, "Dan Newhire liked your post", 20000);
        AppDriver.tap(settledRow(feed, "Dan Newhire liked your post"));
        stubserver.StubServer server = com.ms.engage.TestServer.get();
        assertTrue(Ui.waitFor(() -> server.requestsCount("notifications/mark_") > 0, 20000));
        assertTrue(Ui.waitFor(() -> isRead("2320"), 20000));
        assertFalse(isRead("2180"));
        // the app's list redrawn on the mark's answer (every row rebound) with the read one, before the request's row is looked up
        assertTrue(Ui.waitFor(() -> {
            AppDriver.layOut(list.getRootView());
            View liked = AppDriver.rowWith(feed, "Dan Newhire liked your post");
            return liked != null && !liked.findViewById(R.id.unread).isShown();
        }, 20000));
        // a task's notification tapped too (its screen left unopened) reads as read; with Activities in front, the header's bell
        // shows her unread notifications as the server counts them (with her unread chats)
        String task40 = "Dan Newhire assigned you a task: Stock check 40";
        list.scrollToPosition(expected.indexOf(task40));
        AppDriver.layOut(list.getRootView());
        AppDriver.tap(settledRow(feed, task40));
        assertTrue(Ui.waitFor(() -> {
            AppDriver.layOut(list.getRootView());
            View read = AppDriver.rowWith(feed, task40);
            return read != null && !read.findViewById(R.id.unread).isShown();
        }, 20000));
        String[] bell = new String[2];
        boolean shown = Ui.waitFor(() -> {
            bell[0] = String.valueOf(Integer.parseInt(AppDriver.serverGet("v2/users/notifications/check_bell_notification.json")
                    .replaceAll("(?s).*\"unread_count\"\\s*:\\s*\"?(\\d+).*", "$1")) + com.ms.engage.Cache.MAConversationCache.convUnreadCount);
            View icon = feed.findViewById(R.id.whats_new_action);
            bell[1] = icon == null || !icon.isShown() ? null : ((android.widget.TextView) ((android.view.ViewGroup) icon).getChildAt(1)).getText().toString();
            return bell[0].equals(bell[1]);
        }, 15000);
        assertTrue("server, bell: " + java.util.Arrays.toString(bell), shown);
        list.scrollToPosition(0);
        AppDriver.layOut(list.getRootView());
        View row = settledRow(feed, "Dan Newhire asked to join Website Redesign");
        AppDriver.tap(row.findViewById(R.id.accept_team_join));
        assertTrue(Ui.waitFor(() -> members().contains("\"Dan Newhire\""), 20000));

        // a task's notification opens the task
        list.scrollToPosition(expected.indexOf("Bob Builder assigned you a task: Stock check 33"));
        AppDriver.layOut(list.getRootView());
        Ui.forgetStartedScreens(feed);
        AppDriver.tap(settledRow(feed, "Bob Builder assigned you a task: Stock check 33"));
        com.ms.engage.ui.AdvancedTaskDetails task = AppDriver.follow(feed, com.ms.engage.ui.AdvancedTaskDetails.class, 10000);
        assertTrue(AppDriver.texts(task), AppDriver.idleUntil(() -> "Stock check 33".equals(((android.widget.TextView) AppDriver.tick(task)
                .findViewById(R.id.task_view_title)).getText().toString()), 20000));

        // a file's notification opens the file
        String notice = "Bob Builder uploaded a new version of Home page mock-up.png: Bigger logo";
        list.scrollToPosition(expected.indexOf(notice));
        AppDriver.layOut(list.getRootView());
        Ui.forgetStartedScreens(feed);
        AppDriver.tap(settledRow(feed, notice));
        com.ms.engage.ui.MAIntentChooserActivity link = AppDriver.follow(feed, com.ms.engage.ui.MAIntentChooserActivity.class, 10000);
        AppDriver.idleUntil(() -> org.robolectric.Shadows.shadowOf(AppDriver.tick(link)).peekNextStartedActivity() != null, 5000); // it opens the link 200 ms on
        com.ms.engage.ui.AttachmentDownloadView file = AppDriver.follow(link, com.ms.engage.ui.AttachmentDownloadView.class, 10000);
        assertTrue(AppDriver.texts(file), AppDriver.idleUntil(() -> "Home page mock-up.png".equals(
                ((android.widget.TextView) AppDriver.tick(file).findViewById(R.id.doc_title)).getText().toString()), 20000));
    }

    /** The row showing the text once the list has drawn what its answers brought (a redraw rebinds the row views, so one found
     *  before it may then hold another notification), as a user sees the list before a tap. */
    private static View settledRow(android.app.Activity feed, String text) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AppDriver.layOut(feed.getWindow().getDecorView());
        return AppDriver.rowWith(feed, text);
    }

    /** A session of the user's own, as the user's app signs in. */
    private static String sessionOf(String email, String password) throws Exception {
        javax.net.ssl.HttpsURLConnection login = (javax.net.ssl.HttpsURLConnection) new java.net.URL(com.ms.engage.TestServer.get().apiBase() + "login.json").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + email + "&password=" + password).getBytes("UTF-8"));
        return new String(login.getInputStream().readAllBytes(), "UTF-8").replaceAll("(?s).*\"session_id\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    }

    /** A form posted in the session. */
    private static void postAs(String session, String path, String form) throws Exception {
        javax.net.ssl.HttpsURLConnection c = (javax.net.ssl.HttpsURLConnection) new java.net.URL(com.ms.engage.TestServer.get().apiBase()
                + path + "?_felix_session_id=" + session).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** Whether the server keeps Carol's notification as read. */
    private static boolean isRead(String id) {
        for (com.google.gson.JsonElement n : com.google.gson.JsonParser.parseString(AppDriver.serverGet("users/notifications.json?limit=50"))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("notifications"))
            if (id.equals(n.getAsJsonObject().get("id").getAsString())) return n.getAsJsonObject().get("is_read").getAsBoolean();
        throw new AssertionError("no notification " + id);
    }

    private static String members() {
        try { return AppDriver.serverGet("projects/102/members.json"); } catch (Exception e) { return ""; }
    }
}
