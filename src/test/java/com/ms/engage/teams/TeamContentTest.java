package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.NewReaderPostDetailActivityAsLandingPage;
import com.ms.engage.ui.PostView;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.TeamFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carol opens her project's menu and taps Files, Wikis and Pages: each lists the team's own items, and one opens; Wikis offers the team's menu. */
@RunWith(RobolectricTestRunner.class)
public class TeamContentTest {
    @Test
    public void filesWikisAndPagesOfATeam() throws Exception {
        ProjectDetailsView team = Ui.carolsProject();

        // Files: the team's folder (Designs) with its files
        TeamFiles files = menuRow(team, "Files", TeamFiles.class);
        Ui.shows(files, "Home page mock-up.png", 20000);

        // Wikis: the team's wiki, which opens; the screen offers the team's menu
        PostView wikis = menuRow(team, "Wikis", PostView.class);
        Ui.shows(wikis, "Style guide", 20000);
        Ui.tapTag(wikis, R.drawable.main_menu_logo);
        ListView wikisMenu = wikis.findViewById(R.id.options_list_id);
        Ui.drawUntilShown(wikis, wikisMenu);
        AppDriver.rowOf(wikisMenu, "Members");
        Ui.tapTag(wikis, R.drawable.main_menu_logo);
        Ui.waitFor(() -> false, 1000);
        assertEquals(1, TestServer.get().requestsCount("GET wikis.json")); // asked once
        Ui.clickRow(wikis, "Style guide");
        NewReaderPostDetailActivity wiki = AppDriver.follow(wikis, NewReaderPostDetailActivity.class, 10000);
        Ui.shows(wiki, "Style guide", 20000);

        // Pages: the team's first page opens as its pages' landing page (not the company's)
        CompanyInfoActivity pages = menuRow(team, "Pages", CompanyInfoActivity.class);
        NewReaderPostDetailActivityAsLandingPage page = AppDriver.follow(pages, NewReaderPostDetailActivityAsLandingPage.class, 20000);
        Ui.shows(page, "Launch plan", 20000);
        android.webkit.WebView content = page.findViewById(R.id.pageWebView);
        assertTrue(Ui.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null
                && shadowOf(content).getLastLoadDataWithBaseURL().data.contains("goes live in March"), 20000));
    }

    private static <T extends Activity> T menuRow(ProjectDetailsView team, String row, Class<T> screen) throws Exception {
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), row);
        return AppDriver.follow(team, screen, 20000);
    }
}
