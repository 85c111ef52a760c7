package com.ms.engage.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.people.Screens;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.ImageCropActivity;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MAEditConvDetailsActivity;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.MAConversationScreen;
import com.ms.engage.ui.NameConvScreen;
import com.ms.engage.ui.ProjectMembersScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** From the chat list the user starts a group chat with two colleagues, names it and starts it (the progress dialog shows meanwhile);
 * its drawer's Members lists them and its Quick find narrows them; its drawer's Add coworker adds a colleague, then listed in Members. A message sent, then Delete all: none left; the
 * drawer's Settings > Edit renames it (the open chat's header shows the new name) and gives it a gallery photo, Settings > Delete conversation deletes the chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // OK's label read against its drawn button
public class GroupChatTest {
    @Test
    public void groupChatIsCreatedWithItsMembers() throws Exception {
        StubServer server = TestServer.get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a photo in the device's gallery
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/crew.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Screens.deviceGallery(picture);
        MAChatListView list = ChatScreens.openChatList(server, "bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Carol Chen", 20000));

        AppDriver.press(list.findViewById(R.id.compose_btn));
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View[] start = new View[1];
        assertTrue(AppDriver.idleUntil(() -> (start[0] = ChatScreens.find(dialog.getWindow().getDecorView(), "Start chat")) != null, 5000));
        AppDriver.tap(start[0]);
        MAConversationScreen newChat = AppDriver.follow(list, MAConversationScreen.class, 10000);

        ChatScreens.tapRow(newChat, "Alice Admin");
        ChatScreens.tapRow(newChat, "Carol Chen");
        AppDriver.tap(ChatScreens.find(newChat.getWindow().getDecorView(), "Next"));
        NameConvScreen name = AppDriver.follow(newChat, NameConvScreen.class, 10000);
        ((EditText) name.findViewById(R.id.edit_name_txt)).setText("Offsite crew\uD83C\uDF89"); // pasted with an emoji: the emoji alone is left out
        AppDriver.tap(name, name.getString(R.string.str_start));
        MAComposeScreen conversation = AppDriver.follow(name, MAComposeScreen.class, 20000);
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Offsite crew", 20000));

        String chats = ChatScreens.serverChats(server);
        int at = chats.indexOf("Offsite crew");
        assertTrue(chats, at >= 0);
        String id = chats.substring(0, at).replaceAll("(?s).*\"id\":\"?(\\d+).*", "$1");
        String members = AppDriver.serverGet("conversations/" + id + "/members.json");
        assertTrue(members, members.contains("Alice Admin") && members.contains("Carol Chen") && members.contains("Bob"));

        // the chat's drawer > Members lists the chat's members, with no team's join banner
        AppDriver.tap(conversation.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, conversation.getString(R.string.members_txt), 5000));
        AppDriver.tap(conversation, conversation.getString(R.string.members_txt));
        ProjectMembersScreen membersScreen = AppDriver.follow(conversation, ProjectMembersScreen.class, 10000);
        assertTrue(AppDriver.texts(membersScreen), ChatScreens.shows(membersScreen, "Alice Admin", 20000) && AppDriver.texts(membersScreen).contains("Carol Chen"));
        assertFalse(AppDriver.texts(membersScreen), AppDriver.texts(membersScreen).contains("Join the"));

        // Quick find: a part of one name leaves that member alone, also once the server's search has answered
        EditText find = membersScreen.findViewById(R.id.filter_edit_text);
        AppDriver.tap(find);
        ShadowToast.reset();
        find.setText("Caro");
        AppDriver.idleUntil(() -> false, 4000);
        assertTrue(AppDriver.texts(membersScreen), ChatScreens.shows(membersScreen, "Carol Chen", 5000) && !AppDriver.texts(membersScreen).contains("Alice Admin"));
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast());

        // the drawer's Add coworker: Done with nobody picked closes it; Dan picked and Done adds him, Members lists him
        membersScreen.finish();
        for (String pick : new String[]{null, "Dan Newhire"}) {
            if (!AppDriver.texts(AppDriver.tick(conversation)).contains(conversation.getString(R.string.add_coworker_btn)))
                AppDriver.tap(conversation.findViewById(R.id.conv_name_text));
            assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, conversation.getString(R.string.add_coworker_btn), 5000));
            AppDriver.tap(conversation, conversation.getString(R.string.add_coworker_btn));
            AddCoworkerScreen picker = AppDriver.follow(conversation, AddCoworkerScreen.class, 10000);
            ListView colleagues = picker.findViewById(R.id.coworker_list);
            assertTrue(AppDriver.idleUntil(() -> colleagues.getCount() >= 2, 20000));
            if (pick != null)
                AppDriver.tap(AppDriver.rowOf(colleagues, pick));
            AppDriver.tap(picker, picker.getString(R.string.done));
            assertTrue(AppDriver.idleUntil(picker::isFinishing, 20000));
            shadowOf(conversation).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("conversations/" + id + "/members.json").contains("Dan Newhire"), 20000));
        if (!AppDriver.texts(AppDriver.tick(conversation)).contains(conversation.getString(R.string.members_txt)))
            AppDriver.tap(conversation.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, conversation.getString(R.string.members_txt), 5000));
        AppDriver.tap(conversation, conversation.getString(R.string.members_txt));
        ProjectMembersScreen listed = AppDriver.follow(conversation, ProjectMembersScreen.class, 10000);
        assertTrue(AppDriver.texts(listed), ChatScreens.shows(listed, "Dan Newhire", 20000));
        listed.finish();

        // the drawer's Settings > Edit
        if (!AppDriver.texts(conversation).contains(conversation.getString(R.string.settings_str)))
            AppDriver.tap(conversation.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, conversation.getString(R.string.settings_str), 5000));
        AppDriver.tap(conversation, conversation.getString(R.string.settings_str));
        MAGroupSettingsScreen settings = AppDriver.follow(conversation, MAGroupSettingsScreen.class, 10000);
        AppDriver.tap(settings.findViewById(R.id.edit_team_layout));
        MAEditConvDetailsActivity edit = AppDriver.follow(settings, MAEditConvDetailsActivity.class, 10000);
        // its photo (a control that can be seen): Choose photo, a gallery photo, cropped: the server keeps it as the chat's photo,
        // and the app takes its address
        View photoControl = edit.findViewById(R.id.rounded_image);
        assertTrue("photo control " + photoControl.getHeight(), photoControl.getHeight() >= 48 * edit.getResources().getDisplayMetrics().density);
        AppDriver.tap(photoControl);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.choose_file_layout));
        CustomGalleryActivity gallery = AppDriver.follow(edit, CustomGalleryActivity.class, 5000);
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        AppDriver.layOut(gallery.getWindow().getDecorView());
        AppDriver.tap(grid.getChildAt(0));
        AppDriver.tap(gallery, gallery.getString(R.string.done));
        shadowOf(edit).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        ImageCropActivity crop = AppDriver.follow(edit, ImageCropActivity.class, 5000);
        AppDriver.tap(crop.findViewById(R.id.btnDone));
        assertTrue("the crop did not finish", AppDriver.idleUntil(crop::isFinishing, 10000));
        shadowOf(edit).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        java.util.regex.Matcher photo = java.util.regex.Pattern.compile("\"id\":\"" + id + "\",[^}]*?\"photo\":\"([^\"]+/photos/[^\"]+)\"").matcher("");
        assertTrue(AppDriver.idleUntil(() -> photo.reset(AppDriver.serverGet("chats/consolidate_list.json")).find(), 20000));
        assertTrue(AppDriver.idleUntil(() -> com.ms.engage.utils.Utility.convertToHDImage(photo.group(1)).equals(com.ms.engage.Cache.MAConversationCache.master.get(id).profileImageUrl), 10000));
        // and the screen says the photo is updated
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast(edit.getString(R.string.conv_img_upload_success)), 10000));
        // a new name, OK (its label reads on its button): the server keeps it
        ((EditText) edit.findViewById(R.id.edit_name_txt)).setText("Offsite crew Saturday");
        assertTrue(AppDriver.contrastOnScreen((android.widget.Button) edit.findViewById(R.id.ok_btn)) >= 3);
        AppDriver.tap(edit.findViewById(R.id.ok_btn));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("chats/consolidate_list.json").contains("\"name\":\"Offsite crew Saturday\""), 20000));
        // back in the chat (Settings closed, the chat shown again): its header shows the new name
        settings.finish();
        AppDriver.idleUntil(() -> false, 1000);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(conversation);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(conversation);
        assertTrue(AppDriver.idleUntil(() -> "Offsite crew Saturday".equals(String.valueOf(
                ((android.widget.TextView) AppDriver.tick(conversation).findViewById(R.id.conv_name_text)).getText())), 10000));

        // a message sent, then its Delete > Delete all, confirmed: no message left on the server or the screen
        ((EditText) conversation.findViewById(R.id.message_edit_text)).setText("Bring snacks.");
        AppDriver.tap(conversation.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.idleUntil(() -> history(server, id).contains("Bring snacks."), 20000));
        View[] delete = new View[1]; // pressed again while the list still redraws the sent row
        assertTrue(AppDriver.idleUntil(() -> {
            ChatScreens.longPress(conversation, "Bring snacks.");
            return (delete[0] = ChatScreens.barItem(conversation.getWindow().getDecorView(), "Delete")) != null;
        }, 20000));
        AppDriver.tap(delete[0]);
        AppDriver.pickInPopup("Delete all");
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !history(server, id).contains("Bring snacks."), 20000));
        assertTrue(AppDriver.texts(conversation), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(conversation)).contains("Bring snacks."), 10000));

        // the drawer's Settings > Delete conversation > Yes: the server drops the chat, the list no longer shows it
        if (!AppDriver.texts(conversation).contains(conversation.getString(R.string.settings_str))) // the drawer still open from Members, else opened
            AppDriver.tap(conversation.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, conversation.getString(R.string.settings_str), 5000));
        AppDriver.tap(conversation, conversation.getString(R.string.settings_str));
        MAGroupSettingsScreen settingsAgain = AppDriver.follow(conversation, MAGroupSettingsScreen.class, 10000);
        AppDriver.tap(settingsAgain.findViewById(R.id.delete_conv_btn));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("chats/consolidate_list.json").contains("Offsite crew"), 20000));
        assertTrue(AppDriver.idleUntil(settingsAgain::isFinishing, 10000));
        shadowOf(conversation).receiveResult(settingsAgain.getIntent(), shadowOf(settingsAgain).getResultCode(), shadowOf(settingsAgain).getResultIntent());
        assertTrue(conversation.isFinishing());
        com.ms.engage.social.Social.backTo(list); // the list comes back, its tab resumed with it
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(list)).contains("Offsite crew"), 20000));
    }

    private static String history(StubServer server, String id) {
        try { return ChatScreens.serverHistory(server, id); } catch (Exception e) { return e.toString(); }
    }
}
