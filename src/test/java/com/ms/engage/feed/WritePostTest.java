package com.ms.engage.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.os.Handler;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.AppDriver;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import stubserver.StubServer;

/** A post written from the composer the feed's compose button opens: an empty one is refused, a typed one is stored and shown, one to a team picked in Share with is stored in the team. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WritePostTest.LaterFilter.class)
public class WritePostTest {
    /** Text a user may type: kept and shown as typed. */
    public static final String TYPED = "Zo\u00eb's \"Q4\" plan: R&D <draft> \\ 50% \u2014 \u6771\u4eac \ud83c\udf89\nna\u00efve caf\u00e9, \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac, \u041f\u0440\u0438\u0432\u0435\u0442, 1 < 2 && 3 > 2";
    @Test
    public void emptyPostRefusedTypedPostStoredAndShown() throws Exception {
        StubServer server = TestServer.get();
        AppDriver.restoreSession(server, "alice@acme.test", "alice-pass-1");
        Engage launcher = Robolectric.buildActivity(Engage.class).setup().get();
        BaseFeedListActivity feed = AppDriver.follow(launcher, BaseFeedListActivity.class, 20000);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(feed).contains("Release 2.4 is out."), 30000));

        // the compose button, then "Share an update" in the list it opens
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        String update = feed.getString(R.string.share_an_update);
        AppDriver.rowOf(find(dialog.getWindow().getDecorView(), ListView.class), update);
        AppDriver.tap(AppDriver.rowWith(dialog.getWindow().getDecorView(), update));
        ShareScreen share = AppDriver.follow(feed, ShareScreen.class, 10000);

        // the composer opens on the team tab: sending with no team chosen is refused
        AppDriver.tap(share.findViewById(R.id.action_btn));
        AppDriver.idleUntil(() -> false, 500);
        assertEquals(share.getString(R.string.str_plz_select_team), ShadowToast.getTextOfLatestToast());
        // on the people tab (the user's followers) an empty post is refused with the app's toast
        AppDriver.tap(share.findViewById(R.id.select_people_btn));
        AppDriver.tap(share.findViewById(R.id.action_btn));
        AppDriver.idleUntil(() -> false, 500);
        assertEquals(share.getString(R.string.please_enter) + " " + share.getString(R.string.message), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // text with markup-like signs and a second line: shown as typed on the card and in the post's details
        String text = TYPED;
        ((EditText) share.findViewById(R.id.compose_msg)).setText(text);
        AppDriver.tap(share.findViewById(R.id.action_btn));
        assertTrue(share.isFinishing());
        // the server stored it, and answers it as the feed list reads it (HTML, its entities escaped once more)
        assertTrue(AppDriver.idleUntil(() -> serverFeeds(server).contains("\"MX\":\"Zo\u00eb's \\\"Q4\\\" plan: R&amp;amp;D &amp;lt;draft&amp;gt; \\\\ 50%")
                && serverFeeds(server).contains("\ud83c\udf89&lt;br&gt;na\u00efve"), 20000));
        // back on the feed the user pulls the list down to refresh it
        ((SwipeRefreshLayout.OnRefreshListener) feed.getCurrentFragment()).onRefresh();
        android.widget.TextView shown = OpenPostTest.textView(FeedCards.card(feed, "plan: R&D"), "plan: R&D");
        assertEquals(text, shown.getText().toString().trim());
        AppDriver.tap(shown);
        com.ms.engage.ui.FeedDetailsView details = AppDriver.follow(feed, com.ms.engage.ui.FeedDetailsView.class, 10000);
        assertEquals(text, ((android.widget.TextView) details.findViewById(R.id.feed_txt)).getText().toString().trim());
        details.finish();

        // a team post: "Engin" typed in the team tab's Share with, the team the server's search finds picked, the post stored in it
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        AppDriver.tap(AppDriver.rowWith(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), update));
        ShareScreen teamPost = AppDriver.follow(feed, ShareScreen.class, 10000);
        AutoCompleteTextView shareWith = teamPost.findViewById(R.id.autoCompleteTextView);
        AppDriver.tap(shareWith);
        shareWith.requestFocus();
        shareWith.setText("Engin");
        assertTrue(AppDriver.idleUntil(() -> server.requestsCount("teams/search.json") > 0 && shareWith.getAdapter().getCount() > 0, 20000));
        AppDriver.pickInPopup("Engineering");
        // "@Da" typed in the post: Dan is offered, a tap on his row writes his tag, and the post is stored with it
        AutoCompleteTextView message = teamPost.findViewById(R.id.compose_msg);
        message.requestFocus();
        message.setText("Stand-up moves to half past nine, @Da");
        message.setSelection(message.getText().length());
        AppDriver.idleUntil(() -> false, 3000);
        message.append("n");
        assertTrue(AppDriver.idleUntil(() -> message.getAdapter().getCount() > 1, 20000));
        if (!message.isPopupShowing()) message.showDropDown(); // as in a focused window (Robolectric's has no window focus)
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppDriver.layOut(popup.getContentView());
        View dan = AppDriver.rowWith(popup.getContentView(), "Dan Newhire");
        AppDriver.tap(dan.findViewById(R.id.mention_layout_id));
        AppDriver.tap(teamPost.findViewById(R.id.action_btn));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("departments/101/wall.json").contains("\"MX\":\"Stand-up moves to half past nine,  @DanNewhire\""), 20000));
    }

    private static String serverFeeds(StubServer server) {
        try {
            String session = PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getString("session_id", "");
            HttpsURLConnection c = (HttpsURLConnection) new URL(server.apiBase() + "feeds.json?_felix_session_id=" + session).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        }
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T f = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    /** A list's filter publishes its results later on the main thread, as on a device (Robolectric's own ShadowFilter publishes at once). */
    @Implements(Filter.class)
    public static class LaterFilter {
        @RealObject Filter real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Object results = ReflectionHelpers.callInstanceMethod(real, "performFiltering", ClassParameter.from(CharSequence.class, constraint));
                ReflectionHelpers.callInstanceMethod(real, "publishResults", ClassParameter.from(CharSequence.class, constraint),
                        ClassParameter.from(results.getClass(), results));
                if (listener != null) listener.onFilterComplete(ReflectionHelpers.getField(results, "count"));
            });
        }
    }
}
