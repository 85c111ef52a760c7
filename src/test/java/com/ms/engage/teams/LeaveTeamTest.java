package com.ms.engage.teams;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.NotificationSetting;
import com.ms.engage.ui.ProjectDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Carol opens a group's Files (its own folder), picks her notification choice for the group from the team menu's
 * Settings (kept when it opens again, also once the group is opened again from the list), then leaves the group there: the server no longer lists her.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveTeamTest {
    @Test
    public void aGroupIsLeftFromItsSettings() throws Exception {
        Ui.tipsSeen();
        GroupListViewKt groups = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Group", GroupListViewKt.class);
        Ui.shows(groups, "Running Club", 20000);
        Ui.clickRow(groups, "Running Club");
        ProjectDetailsView team = AppDriver.follow(groups, ProjectDetailsView.class, 10000);
        Ui.shows(team, "Feeds", 20000);

        // the team menu's Files opens the group's own folder, which the server made with the group (no files yet)
        java.util.regex.Matcher folder = java.util.regex.Pattern.compile("\"folder_id\":\"(\\d+)\"").matcher(AppDriver.serverGet("groups/103.json"));
        assertTrue(folder.find());
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), "Files");
        com.ms.engage.ui.TeamFiles files = AppDriver.follow(team, com.ms.engage.ui.TeamFiles.class, 20000);
        stubserver.StubServer server = TestServer.get();
        assertTrue(Ui.waitFor(() -> server.requestsCount("folders/" + folder.group(1) + "/files.json") > 0, 20000));
        Ui.shows(files, "No documents yet.", 20000);

        // the team menu's Settings, then Leave conversation and Yes
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), "Settings");
        MAGroupSettingsScreen settings = AppDriver.follow(team, MAGroupSettingsScreen.class, 10000);

        // Edit team notification: a choice picked is sent on Back and ticked when the screen opens again
        AppDriver.tap(settings, "Edit team notification");
        NotificationSetting notification = AppDriver.follow(settings, NotificationSetting.class, 10000);
        AppDriver.tap(notification, "Mentions only");
        notification.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Ui.waitFor(() -> server.requestsCount("POST teams/103/create_notification_setting_for_user.json") == 1, 20000));
        assertTrue(AppDriver.serverGet("groups/103.json").contains("\"notify_on_mobile\":\"1\"")); // the server keeps her choice
        AppDriver.idleUntil(() -> false, 300);
        AppDriver.tap(settings, "Edit team notification");
        NotificationSetting again = AppDriver.follow(settings, NotificationSetting.class, 10000);
        assertTrue("the choice is not ticked", AppDriver.rowWith(again, "Mentions only").findViewById(R.id.filterTickImg).isShown());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // the group opened again from the list: once the server's answer for it is read, her choice is still ticked
        settings.finish();
        team.finish();
        int asked = server.requestsCount("GET teams/103.json");
        Ui.clickRow(groups, "Running Club");
        team = AppDriver.follow(groups, ProjectDetailsView.class, 10000);
        assertTrue(Ui.waitFor(() -> server.requestsCount("GET teams/103.json") > asked, 20000));
        AppDriver.idleUntil(() -> false, 1000);
        Ui.tapTag(team, R.drawable.main_menu_logo);
        Ui.clickListItem(team, (ListView) team.findViewById(R.id.options_list_id), "Settings");
        settings = AppDriver.follow(team, MAGroupSettingsScreen.class, 10000);
        AppDriver.tap(settings, "Edit team notification");
        NotificationSetting reopened = AppDriver.follow(settings, NotificationSetting.class, 10000);
        assertTrue("the kept choice is not ticked", AppDriver.rowWith(reopened, "Mentions only").findViewById(R.id.filterTickImg).isShown());
        reopened.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        AppDriver.tap(settings, "Leave conversation");
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(Ui.waitFor(() -> !members().contains("\"Carol Chen\""), 20000));
        assertFalse(members().isEmpty());
    }

    private static String members() {
        try { return AppDriver.serverGet("groups/103/members.json"); } catch (Exception e) { return ""; }
    }
}
