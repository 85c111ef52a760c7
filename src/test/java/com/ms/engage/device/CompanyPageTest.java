package com.ms.engage.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.NewReaderPostDetailActivityAsLandingPage;
import com.ms.engage.ui.PageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The company's pages list (the link a library item holds) shows the server's pages under the company's title (it reads on the header bar); a tapped page opens with its content. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyPageTest {
    @Test
    public void companyPageOpens() throws Exception {
        // the side menu's company row opens the first page, not the list: the list is the link a library item holds
        CompanyInfoActivity screen = AppDriver.companyPagesList("bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.texts(screen), AppDriver.idleUntil(() -> AppDriver.texts(screen).contains("Benefits"), 10000));
        String shown = AppDriver.texts(screen);
        assertFalse("the company page closed", screen.isFinishing());
        assertTrue(shown, shown.startsWith("Company\n") && shown.contains("About Acme\n"));
        AppDriver.tap(screen, "Got it"); // the first visit's tip over the screen
        // each page's icon keeps its own colour: the rows' icon backgrounds are not tinted as one shared drawable
        int aboutColor = ((android.graphics.drawable.GradientDrawable) AppDriver.rowWith(screen, "About Acme").findViewById(R.id.icon_text).getBackground()).getColor().getDefaultColor();
        int benefitsColor = ((android.graphics.drawable.GradientDrawable) AppDriver.rowWith(screen, "Benefits").findViewById(R.id.icon_text).getBackground()).getColor().getDefaultColor();
        assertNotEquals(aboutColor, benefitsColor);
        assertTrue("the title reads on its header bar", AppDriver.contrastOnScreen((android.widget.TextView) screen.findViewById(R.id.activity_title)) >= 3);

        AppDriver.tap(screen, "Benefits");
        // the company's first page (Benefits, the stand-in's newest) opens as the pages' landing page
        PageDetailActivity page = AppDriver.follow(screen, NewReaderPostDetailActivityAsLandingPage.class, 10000);
        WebView content = page.findViewById(R.id.pageWebView);
        assertTrue(AppDriver.texts(page), AppDriver.idleUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null
                && shadowOf(content).getLastLoadDataWithBaseURL().data.contains("25 days of leave"), 10000));
        assertTrue(AppDriver.texts(page), AppDriver.texts(page).contains("Benefits"));

        // About Acme takes comments: one typed and sent is listed and kept under the page's feed, and shows when the page is opened again
        AppDriver.tap(screen, "About Acme");
        PageDetailActivity about = AppDriver.follow(screen, PageDetailActivity.class, 10000);
        String text = "Which anvil sold first?";
        assertTrue(AppDriver.texts(about), AppDriver.idleUntil(() -> AppDriver.tick(about).findViewById(R.id.bottom_comment_layout).isShown()
                && about.feedId != null, 10000));
        AppDriver.tap(about.findViewById(R.id.message_edit_text));
        ((EditText) about.findViewById(R.id.message_edit_text)).setText(text);
        AppDriver.tap(about.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds/291/comments.json").contains(text), 10000));
        assertTrue(AppDriver.texts(about), AppDriver.idleUntil(() -> { AppDriver.layOut(about.getWindow().getDecorView()); return AppDriver.texts(about).contains(text); }, 5000));
        AppDriver.tap(screen, "About Acme");
        PageDetailActivity again = AppDriver.follow(screen, PageDetailActivity.class, 10000);
        assertTrue(AppDriver.texts(again), AppDriver.idleUntil(() -> { AppDriver.layOut(again.getWindow().getDecorView()); return AppDriver.texts(again).contains(text); }, 10000));
    }
}
