package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.learns.LearnDetailsWebView;
import com.ms.engage.ui.learns.fragments.CourseCatalogFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Bob finds the course assigned to him under Learning, and in the course catalog tab, which lists the server's
 * courses; he opens it from the catalog and starts it (the server counts him in); Continue shows its steps, and the
 * first step's course opens its lesson in the course player. A catalog course of its own (not a curriculum) starts
 * from its Start: the player plays its lesson and the server counts him in. The player's contents list opens a lesson;
 * My staff lists his staff. Each tab shows its own header and its whole label: Certificates lists his certificates and
 * its filter's Expired lists only the expired one, Transcripts lists his transcript.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a label too long for its tab wraps
public class CourseEnrolTest {
    @Test
    public void aCourseIsFoundInTheCatalogStartedAndItsLessonOpens() throws Exception {
        LMSActivity learning = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Learn", LMSActivity.class);
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(
                () -> AppDriver.rowWith(AppDriver.tick(learning), "Security Awareness") != null, 20000));
        // each tab shows its whole label on one line
        com.google.android.material.tabs.TabLayout tabs = learning.findViewById(R.id.tabs);
        AppDriver.layOut(learning.getWindow().getDecorView());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            android.widget.TextView label = null;
            for (int c = 0; c < tabs.getTabAt(i).view.getChildCount(); c++)
                if (tabs.getTabAt(i).view.getChildAt(c) instanceof android.widget.TextView)
                    label = (android.widget.TextView) tabs.getTabAt(i).view.getChildAt(c);
            assertEquals(label.getText().toString(), 1, label.getLayout().getLineCount());
            assertEquals(label.getText().toString(), 0, label.getLayout().getEllipsisCount(0));
        }

        // the header's search: "de" lists the course whose name holds it, "zzqx" none
        AppDriver.tap(learning.findViewById(R.id.headerBar).findViewWithTag(R.drawable.search_icon));
        EditText search = (EditText) learning.findViewById(R.id.headerBar).getFocusables(View.FOCUS_DOWN).stream()
                .filter(v -> v instanceof EditText).findFirst().get();
        View found = learning.findViewById(R.id.learnContainer);
        for (String query : new String[]{"de", "zzqx"}) {
            search.setText(query);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(learning))
                    .contains(learning.getString(R.string.str_searching)) && (AppDriver.rowWith(found, "Design Basics") != null) == query.equals("de"), 20000));
            assertEquals(null, AppDriver.rowWith(found, "Phishing 101"));
        }
        learning.onBackPressed(); // the search closed

        // Certificates shows its filter in the header, Transcripts none; Transcripts, asked once, lists Bob's transcript
        // (its period, the day it was made), and a quick find that matches none says so; pulled down, it is asked once
        // more; the filter's Expired asks for the expired certificates
        stubserver.StubServer server = com.ms.engage.TestServer.get();
        for (String label : new String[]{learning.getString(R.string.str_certificates), learning.getString(R.string.str_transcripts)}) {
            AppDriver.tap(tab(learning.findViewById(R.id.tabs), label));
            settle(learning);
            View filter = learning.findViewById(R.id.headerBar).findViewWithTag(R.drawable.feed_filter);
            assertEquals(label, label.equals(learning.getString(R.string.str_certificates)), filter != null && filter.isShown());
            if (label.equals(learning.getString(R.string.str_certificates))) { // Bob's certificates, by their courses
                View certificates = learning.getCurrentFragment().requireView();
                assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(certificates), "Phishing 101") != null
                        && AppDriver.rowWith(certificates, "Design Basics") != null, 10000));
                EditText quickFind = certificates.findViewById(R.id.filter_edit_text); // two words of a course's name find it
                AppDriver.tap(quickFind);
                quickFind.setText("design basics");
                assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(certificates), "Design Basics") != null
                        && AppDriver.rowWith(certificates, "Phishing 101") == null, 10000));
                quickFind.setText("");
                assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(certificates), "Phishing 101") != null, 10000));
            }
        }
        View transcripts = learning.getCurrentFragment().requireView();
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(transcripts), "Learning transcript 2026") != null, 10000));
        assertTrue(AppDriver.texts(learning), AppDriver.rowWith(transcripts, "Period: Thu Jan 01, 2026 - Thu Dec 31, 2026") != null
                && AppDriver.rowWith(transcripts, "Generated Tue Dec 01, 2026") != null);
        settle(learning);
        assertEquals(1, server.requestsCount("transcripts.json"));
        EditText find = transcripts.findViewById(R.id.filter_edit_text);
        AppDriver.tap(find);
        find.setText("zzqx");
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(transcripts), "No transcripts found") != null
                && AppDriver.rowWith(transcripts, "Learning transcript 2026") == null, 10000));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pullList = transcripts.findViewById(R.id.mSwipeView);
        java.lang.reflect.Field refresh = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) refresh.get(pullList)).onRefresh(); // pulled down (the listener the pull calls)
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(transcripts), "Learning transcript 2026") != null
                && !pullList.isRefreshing(), 10000));
        for (int i = 0; i < 5; i++) settle(learning);
        assertEquals(2, server.requestsCount("transcripts.json"));
        AppDriver.tap(tab(learning.findViewById(R.id.tabs), learning.getString(R.string.str_certificates)));
        settle(learning);
        AppDriver.tap(learning.findViewById(R.id.headerBar).findViewWithTag(R.drawable.feed_filter));
        androidx.appcompat.app.AlertDialog statuses = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.tap(AppDriver.rowOf(statuses.getListView(), learning.getString(R.string.str_expired)));
        AppDriver.tap(statuses.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppDriver.idleUntil(() -> server.requestsCount("status=expired") == 1, 10000));
        View certificates = learning.getCurrentFragment().requireView(); // only the expired one, marked so
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(certificates), "Design Basics") == null
                && AppDriver.rowWith(certificates, "Phishing 101") != null && AppDriver.rowWith(certificates, learning.getString(R.string.str_expired)) != null, 10000));

        AppDriver.tap(tab(learning.findViewById(R.id.tabs), learning.getString(R.string.str_course_catalog)));
        settle(learning);
        assertTrue(AppDriver.texts(learning), learning.getCurrentFragment() instanceof CourseCatalogFragment);
        View catalog = learning.getCurrentFragment().requireView();
        androidx.recyclerview.widget.RecyclerView list = catalog.findViewById(R.id.learnList);
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(catalog), "Phishing 101") != null
                && AppDriver.rowWith(catalog, "Design Basics") != null, 20000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the user scrolls down the catalog
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(catalog), "Security Awareness") != null, 10000));
        View row = AppDriver.rowWith(catalog, "Security Awareness");
        assertNotNull(row);
        AppDriver.tap(row);

        CourseDetailsActivity course = AppDriver.follow(learning, CourseDetailsActivity.class, 10000);
        Button start = course.findViewById(R.id.course_action_btn);
        assertTrue(AppDriver.texts(course), AppDriver.idleUntil(() -> AppDriver.tick(start).getText().toString()
                .equals(course.getString(R.string.str_start)), 10000));
        assertTrue(AppDriver.serverGet("v2/learn/courses/751.json").contains("\"stage\":\"2\""));

        AppDriver.tap(start);
        assertTrue(AppDriver.texts(course), AppDriver.idleUntil(() -> AppDriver.tick(start).getText().toString()
                .equals(course.getString(R.string.uirest2_continue)), 10000));
        assertTrue(AppDriver.serverGet("v2/learn/courses/751.json").contains("\"stage\":\"0\""));
        assertEquals("Security Awareness", course.getLearnModel().getName());
        // Rate: four stars and a comment, his name shown (as ticked); the server keeps them as given
        View rateButton = course.findViewById(R.id.course_secondary_btn);
        assertTrue(AppDriver.texts(course), AppDriver.idleUntil(() -> AppDriver.tick(rateButton).isShown(), 10000));
        AppDriver.tap(rateButton);
        com.ms.engage.ui.learns.RatingActivity rate = AppDriver.follow(course, com.ms.engage.ui.learns.RatingActivity.class, 10000);
        ((android.widget.RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) rate.findViewById(R.id.rating_comment)).setText("Clear and short");
        AppDriver.tap(rate.findViewById(R.id.rating_submit));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(rate).isFinishing(), 10000));
        String ratings = AppDriver.serverGet("v2/learn/courses/751/learn_ratings.json");
        assertTrue(ratings, ratings.contains("\"selected_rating\":\"4.0\",\"comment\":\"Clear and short\",\"anonymous_review\":\"false\""));

        // Continue: the curriculum's steps; the step's course opens its lesson in the course player
        AppDriver.tap(start);
        assertTrue(AppDriver.texts(course), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(course), "1. Phishing 101") != null
                && AppDriver.texts(course).contains("1. Spot a phishing mail"), 10000));
        android.view.ViewGroup steps = course.findViewById(R.id.chapterList);
        View step = null;
        for (int i = 0; i < steps.getChildCount(); i++)
            if (AppDriver.rowWith(steps.getChildAt(i), "1. Phishing 101") != null)
                step = steps.getChildAt(i);
        assertNotNull(step);
        android.widget.TextView stepStart = step.findViewById(R.id.courseStartBtn);
        assertTrue(stepStart.getText().toString(), AppDriver.idleUntil(() -> "Start".equals(stepStart.getText().toString()), 10000));
        AppDriver.tap(stepStart);
        LearnDetailsWebView lesson = AppDriver.follow(course, LearnDetailsWebView.class, 10000);
        WebView page = lesson.findViewById(R.id.learnCourseWebView);
        assertTrue(AppDriver.idleUntil(() -> shadowOf(AppDriver.tick(page)).getLastLoadedUrl() != null, 10000));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/learn/courses/753/play"));
        String session = com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get(lesson).getString("session_id", "");
        try (InputStream in = new URL(url + "?_felix_session_id=" + session).openStream()) { // the page, with the cookie the player hands on
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Phishing 101</h1>"));
        }

        // the header's contents button lists the course's lessons; one tapped opens in the player
        AppDriver.tap(lesson.getWindow().getDecorView().findViewWithTag(R.string.far_fa_list_ul));
        assertTrue(AppDriver.texts(lesson), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(lesson), "Check the sender") != null, 10000));
        AppDriver.tap(lesson, "Check the sender");
        assertTrue(AppDriver.page(page).contains("<h2>Check the sender</h2>"));

        // back in the catalog, a course of its own: Start plays its lesson, and the server counts him in
        lesson.onBackPressed();
        course.onBackPressed();
        assertTrue(AppDriver.serverGet("v2/learn/courses/752.json").contains("\"stage\":\"2\""));
        AppDriver.tap(AppDriver.rowWith(AppDriver.tick(catalog), "Design Basics"));
        CourseDetailsActivity design = AppDriver.follow(learning, CourseDetailsActivity.class, 10000);
        Button designStart = design.findViewById(R.id.course_action_btn);
        java.util.function.BooleanSupplier detailsIn = () -> AppDriver.tick(designStart).getText().toString()
                .equals(design.getString(R.string.str_start)) && !AppDriver.loading(design.findViewById(R.id.headerBar))
                && com.ms.engage.Cache.Cache.learnMasterMap.get("752") != null
                && !com.ms.engage.Cache.Cache.learnMasterMap.get("752").getStartCourseUrl().isEmpty(); // its details answered
        for (int pulls = 0; pulls < 3 && !AppDriver.idleUntil(detailsIn::getAsBoolean, 10000); pulls++) { // not yet: pulled down, as a user refreshes it
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = design.findViewById(R.id.swipeRefreshLayout);
            pull.setRefreshing(true);
            new com.ms.engage.ui.learns.CourseRefreshListener(design).onRefresh();
        }
        assertTrue(AppDriver.texts(design), AppDriver.idleUntil(detailsIn::getAsBoolean, 10000));
        AppDriver.tap(designStart);
        LearnDetailsWebView player = AppDriver.follow(design, LearnDetailsWebView.class, 10000);
        WebView designPage = player.findViewById(R.id.learnCourseWebView);
        assertTrue(AppDriver.idleUntil(() -> shadowOf(AppDriver.tick(designPage)).getLastLoadedUrl() != null, 10000));
        assertTrue(AppDriver.page(designPage).contains("<h1>Design Basics</h1>"));
        assertTrue(AppDriver.serverGet("v2/learn/courses/752.json").contains("\"stage\":\"0\""));

        // My staff lists those the server names as his staff
        AppDriver.tapTab(learning, learning.getString(R.string.str_my_staff));
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(learning), "Dan Newhire") != null, 10000));
    }

    /** Lets the screen draw its frames a second long, as a device does, so the pager's slide to the tapped tab ends. */
    static void settle(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++)
            AppDriver.tick(root).draw(canvas);
    }

    /** The tab (its whole tab view, which selects it when tapped) that shows the label. */
    private static View tab(com.google.android.material.tabs.TabLayout tabs, String label) {
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (label.equals(String.valueOf(tabs.getTabAt(i).getText())))
                return tabs.getTabAt(i).view;
        throw new AssertionError("no tab " + label);
    }
}
