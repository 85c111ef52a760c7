package com.ms.engage.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectSummaryScreen;
import com.ms.engage.ui.TaskListNewScreen;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.trackers.TrackersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Carol taps each module row of her project's own menu (each row's icon beside its label): every screen opens with the team's menu and lists the team's
 * own items (the chat's title readable on its header, the tasks' search bar in sight); the team's name at the top of
 * that menu opens the team's summary. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamMenuTest {
    @Test
    public void eachRowOpensTheTeamsOwnScreen() throws Exception {
        ProjectDetailsView team = Ui.carolsProject();
        Ui.tapTag(team, R.drawable.main_menu_logo); // the team's menu is drawn on its own background, over the screen
        Ui.drawUntilShown(team, team.findViewById(R.id.options_list_id));
        assertTrue("the team's menu reads over the screen", AppDriver.contrastOnScreen(Ui.text(team, "Members")) >= 4.5);
        View row = AppDriver.rowOf((ListView) team.findViewById(R.id.options_list_id), "Members");
        assertTrue("the row's icon stands left of its label, the row 48dp high", row.findViewById(R.id.option_icon).getRight()
                <= row.findViewById(R.id.option_name).getLeft() && row.getHeight() >= 48 * row.getResources().getDisplayMetrics().density);
        Ui.tapTag(team, R.drawable.main_menu_logo);

        MAComposeScreen chat = open(team, "Messenger", MAComposeScreen.class);
        Ui.shows(chat, "Website Redesign", 20000);
        TextView chatTitle = chat.findViewById(R.id.conv_name_text);
        assertTrue("the chat's title reads on its header", AppDriver.contrastOnScreen(chatTitle) >= 3);
        assertFalse(AppDriver.texts(chat).contains("Delete"));
        TaskListNewScreen tasks = open(team, "Tasks", TaskListNewScreen.class);
        Ui.shows(tasks, "Review home page mock-ups", 20000);
        AppDriver.tap(tasks.findViewById(R.id.searchContainer)); // the search bar under the list opens the task search
        assertTrue(Ui.waitFor(() -> tasks.getSupportFragmentManager().findFragmentByTag("SearchTaskFragment") != null
                && tasks.findViewById(R.id.container).isShown() && !tasks.findViewById(R.id.viewpager).isShown(), 10000));
        IdeaListView ideas = open(team, "Ideas", IdeaListView.class);
        Ui.shows(ideas, "Chat on the home page", 20000);
        assertFalse(AppDriver.texts(ideas).contains("Standing desks"));
        MediaGalleryListActivity gallery = open(team, "Media Gallery", MediaGalleryListActivity.class);
        assertTrue(AppDriver.texts(gallery), Ui.waitFor(() -> shownMedia(gallery).contains("Home page mock-up.png"), 20000));
        TrackersListView trackers = open(team, "Trackers", TrackersListView.class);
        Ui.shows(trackers, "Design reviews", 20000);
        assertFalse(AppDriver.texts(trackers).contains("Expense claims"));
        asksOnce("GET v2/trackers.json");
        LMSActivity learn = open(team, "Learn", LMSActivity.class);
        Ui.shows(learn, "Design Basics", 20000);
        asksOnce("GET v2/learn/teams/102/courses.json");

        // the team's name at the top of the Learn screen's team menu: the team's summary
        Ui.tapTag(learn, R.drawable.main_menu_logo);
        ListView menu = learn.findViewById(R.id.options_list_id);
        Ui.drawUntilShown(learn, menu);
        AppDriver.tap(AppDriver.rowOf(menu, "Website Redesign").findViewById(R.id.profile_layout));
        Ui.shows(AppDriver.follow(learn, ProjectSummaryScreen.class, 10000), "New company website", 20000);
    }

    /** Taps the row of the team's menu; the screen opened offers the team's menu. */
    private static <T extends Activity> T open(ProjectDetailsView team, String row, Class<T> screen) throws Exception {
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), row);
        T opened = AppDriver.follow(team, screen, 10000);
        assertTrue(screen.getSimpleName() + " offers no team menu", Ui.waitFor(() -> Ui.withTag(opened.getWindow().getDecorView(),
                R.drawable.main_menu_logo) != null || opened.findViewById(R.id.drawer_btn) != null && opened.findViewById(R.id.drawer_btn).isShown(), 10000));
        AppDriver.rowOf((ListView) opened.findViewById(R.id.options_list_id), "Members");
        return opened;
    }

    /** The list shown asks the server no more (its answer was read). */
    private static void asksOnce(String request) throws Exception {
        int asked = TestServer.get().requestsCount(request);
        Ui.waitFor(() -> false, 2000);
        assertEquals(request, asked, TestServer.get().requestsCount(request));
    }

    /** The names of the media the gallery's tiles show. */
    private static String shownMedia(Activity gallery) {
        ViewGroup tiles = gallery.findViewById(R.id.media_gallery_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; tiles != null && i < tiles.getChildCount(); i++)
            if (tiles.getChildAt(i).getTag() instanceof MediaGalleryItem)
                names.append(((MediaGalleryItem) tiles.getChildAt(i).getTag()).name).append('\n');
        return names.toString();
    }
}
