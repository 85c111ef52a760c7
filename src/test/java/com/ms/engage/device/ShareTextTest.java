package com.ms.engage.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.ImportDocument;
import com.ms.engage.ui.MAColleagueTeamShare;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

/**
 * Text another app shares (ACTION_SEND text/plain) is offered one entry of the app, which lands it in the composer; a
 * file it shares offers its options as rows to tap, In a chat lists the user's teams under the screen's header, and an
 * image sent from there (a team or a colleague picked, Next, the preview's Send) is kept in that chat.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShareTextTest {
    @Test
    public void sharedTextReachesTheComposer() throws Exception {
        // Bob has just posted an update from the feed's composer
        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        AppDriver.tap(AppDriver.rowWith(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), feed.getString(R.string.share_an_update)));
        ShareScreen post = AppDriver.follow(feed, ShareScreen.class, 10000);
        AppDriver.tap(post.findViewById(R.id.select_people_btn));
        ((EditText) post.findViewById(R.id.compose_msg)).setText("Bike shed is locked tonight.");
        AppDriver.tap(post.findViewById(R.id.action_btn));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.serverGet("feeds.json").contains("Bike shed is locked tonight."), 20000));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Quarterly numbers")
                .putExtra(Intent.EXTRA_TEXT, "Have a look at https://example.org/q3");
        // the share sheet lists the app once for a text: its composer
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        assertEquals(1, entries.size());
        assertEquals(ShareScreen.class.getName(), entries.get(0).activityInfo.name);
        send.setClassName(RuntimeEnvironment.getApplication(), entries.get(0).activityInfo.name);
        ShareScreen screen = Robolectric.buildActivity(ShareScreen.class, send).setup().get();
        Device.tick();

        assertFalse("the share screen closed", screen.isFinishing());
        EditText composer = screen.findViewById(R.id.compose_msg);
        assertEquals("Quarterly numbers\nHave a look at https://example.org/q3", composer.getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "beach.png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent sendFile = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setClassName(RuntimeEnvironment.getApplication(), ImportDocument.class.getName())
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ImportDocument importScreen = Robolectric.buildActivity(ImportDocument.class, sendFile).setup().get();
        AppDriver.idleUntil(() -> false, 1000);
        float dp = importScreen.getResources().getDisplayMetrics().density;
        for (String option : new String[]{"Select team", "In a message", "Send", "Cancel", "In a chat"})
            assertTrue(option, AppDriver.rowWith(importScreen, option).getHeight() >= 48 * dp);
        // a file shared to a team opens the composer with no text of the last post
        ImportDocument teamImport = Robolectric.buildActivity(ImportDocument.class, new Intent(sendFile)).setup().get();
        AppDriver.idleUntil(() -> false, 1000);
        AppDriver.tap(teamImport, "Select team");
        ShareScreen fileShare = AppDriver.follow(teamImport, ShareScreen.class, 10000);
        assertEquals("", ((EditText) fileShare.findViewById(R.id.compose_msg)).getText().toString());
        // two photos shared at once (Select team, to the user's followers): the post is stored with both
        File second = new File(Environment.getExternalStorageDirectory(), "whiteboard-2.png");
        java.nio.file.Files.copy(file.toPath(), second.toPath());
        Intent sendTwo = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .setClassName(RuntimeEnvironment.getApplication(), ImportDocument.class.getName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new java.util.ArrayList<>(List.of(Uri.fromFile(file), Uri.fromFile(second))));
        ImportDocument twoImport = Robolectric.buildActivity(ImportDocument.class, sendTwo).setup().get();
        AppDriver.idleUntil(() -> false, 1000);
        AppDriver.tap(twoImport, "Select team");
        ShareScreen twoShare = AppDriver.follow(twoImport, ShareScreen.class, 10000);
        AppDriver.tap(twoShare.findViewById(R.id.select_people_btn));
        ((EditText) twoShare.findViewById(R.id.compose_msg)).setText("Whiteboard from the retro, photos 1 and 2");
        AppDriver.tap(twoShare.findViewById(R.id.action_btn));
        String[] feeds = {""};
        boolean posted = AppDriver.idleUntil(() -> (feeds[0] = AppDriver.tick(AppDriver.serverGet("feeds.json"))).contains("Whiteboard from the retro, photos 1 and 2")
                && feeds[0].contains("beach.png") && feeds[0].contains("whiteboard-2.png"), 30000);
        assertTrue(feeds[0], posted);

        AppDriver.tap(importScreen, "In a chat");
        ActivityController<MAColleagueTeamShare> teamShareScreen = started(importScreen, MAColleagueTeamShare.class);
        MAColleagueTeamShare teamShare = teamShareScreen.get();
        assertTrue(AppDriver.texts(teamShare), AppDriver.idleUntil(() -> AppDriver.texts(teamShare).contains("Running Club"), 10000));
        View decor = teamShare.getWindow().getDecorView();
        int[] at = new int[2];
        teamShare.findViewById(R.id.conv_name_text).getLocationInWindow(at);
        assertTrue(AppDriver.tree(decor, ""), at[1] < decor.getHeight() / 4);

        // The shared image goes to a team's chat: its row is picked.
        AppDriver.tap(teamShare, "Running Club");
        Device.tick();
        android.widget.RadioButton picked = AppDriver.rowWith(teamShare, "Running Club").findViewById(R.id.radio_btn);
        assertTrue("the team row is picked", picked.isChecked());
        // Next shows the image's preview; Send puts it in the team's chat
        AppDriver.tap(teamShare.findViewById(R.id.drawer_txt));
        sendFromPreview(teamShare, "103");
        teamShareScreen.pause().stop().destroy(); // closed by the preview's result

        // shared again, into the chat with Carol (Coworkers > Carol Chen > Next > Send)
        ImportDocument chatImport = Robolectric.buildActivity(ImportDocument.class, new Intent(sendFile)).setup().get();
        AppDriver.idleUntil(() -> false, 1000);
        AppDriver.tap(chatImport, "In a chat");
        MAColleagueTeamShare colleagueShare = AppDriver.follow(chatImport, MAColleagueTeamShare.class, 10000);
        AppDriver.tapTab(colleagueShare, colleagueShare.getString(R.string.str_coworkers));
        assertTrue(AppDriver.texts(colleagueShare), AppDriver.idleUntil(() -> AppDriver.rowWith(colleagueShare, "Carol Chen") != null, 10000));
        AppDriver.tap(colleagueShare, "Carol Chen");
        AppDriver.tap(colleagueShare.findViewById(R.id.drawer_txt));
        sendFromPreview(colleagueShare, "301");
    }

    /**
     * The image's preview that Next opened: Send puts the image in the chat (the server keeps it in that chat's history)
     * and closes the preview, which the device then destroys. Its keyboard watch sets the image's size at every layout,
     * which asks for another frame: frames are stepped (Robolectric would otherwise run them back to back without end).
     */
    private static void sendFromPreview(Activity share, String conversationId) throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<AttachmentPreviewActivity> preview = started(share, AttachmentPreviewActivity.class);
        Device.tick();
        assertTrue("the header's Share reads", AppDriver.contrastOnScreen(preview.get().findViewById(R.id.action_btn)) >= 3);
        AppDriver.tap(preview.get().findViewById(R.id.action_btn));
        String[] history = {""};
        boolean kept = AppDriver.idleUntil(() -> (history[0] = AppDriver.tick(AppDriver.serverGet("chats/get_history.json?conversation_id="
                + conversationId + "&created_at=0&limit=-100"))).contains("\"fileName\":\"beach.png\""), 20000);
        assertTrue(history[0], kept);
        assertTrue("the preview closed", AppDriver.idleUntil(() -> AppDriver.tick(preview.get()).isFinishing(), 10000));
        preview.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        Device.tick(); // the frame asked for while paused
    }

    /** The screen the given one started, started as the device would (its controller kept, to destroy it once closed). */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup();
    }
}
