/*
 * Writes two small PNG files to external storage and, as a logged-in user, shares two updates
 * through the composer: one with a file attached through the file chooser, one with a photo picked
 * in the gallery. The composer, chooser, optional preview and gallery run as separate activities.
 * Each one's result is handed back by hand with receiveResult, innermost first, so the composer
 * sees the attachment. Each post counts as kept only once the server's feeds.json holds both its
 * message and its file name.
 */
package com.ms.engage.feed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.FileChooserView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import android.widget.GridView;

import com.ms.engage.ui.CustomGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** An update shared with a photo from the device (Attachment > the file chosen): the composer shows its preview, the server keeps the post with it; one picked from the Gallery is posted too. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPostTest {
    @Test
    public void anUpdateIsSharedWithAPhoto() throws Exception {
        // Marks external storage as mounted before the photo is written there, so code that checks
        // the storage state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "Team_lunch.png");
        // Try-with-resources closes the stream, so the 8×8 PNG is fully on disk before the chooser
        // lists the directory.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BaseFeedListActivity feed = AppDriver.landing("alice@acme.test", "alice-pass-1");
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        // The compose button opens a choice dialog; the latest AlertDialog is that one, and its
        // share_an_update row starts the composer.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        AppDriver.tap(AppDriver.rowWith(dialog.getWindow().getDecorView(), feed.getString(R.string.share_an_update)));
        ShareScreen share = AppDriver.follow(feed, ShareScreen.class, 10000);
        AppDriver.tap(share.findViewById(R.id.select_people_btn));
        String text = "Lunch with the design team today.";
        ((EditText) share.findViewById(R.id.compose_msg)).setText(text);

        // Attachment: the device's files, the photo ticked, Next, then the preview's Done
        AppDriver.tap(share.findViewById(R.id.attachment_layout));
        FileChooserView chooser = AppDriver.follow(share, FileChooserView.class, 5000);
        // The composer is paused by hand while the chooser is in front, and resumed by hand once
        // the result is back, so its lifecycle runs pause then resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(share); // the chooser covers the composer
        // Polls until the chooser has read the storage directory and shows the file name; tapping
        // before that would find no row.
        assertTrue(AppDriver.texts(chooser), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(chooser)).contains("Team_lunch.png"), 5000));
        AppDriver.tap(AppDriver.rowOf((ListView) chooser.findViewById(R.id.file_list), "Team_lunch.png"));
        AppDriver.tap(chooser.findViewById(R.id.action_btn));
        // The preview is optional: only if the chooser started another activity is that preview
        // followed, its Done tapped and its result fed back to the chooser. Otherwise the
        // chooser's own result goes straight to the composer.
        if (shadowOf(chooser).peekNextStartedActivity() != null) {
            AttachmentPreviewActivity preview = AppDriver.follow(chooser, AttachmentPreviewActivity.class, 5000);
            AppDriver.tap(preview.findViewById(R.id.action_btn));
            // receiveResult delivers the preview's result code and intent to the chooser as
            // onActivityResult would, matched by the intent that started the preview.
            shadowOf(chooser).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        }
        // The chooser's result, carrying the chosen file, is handed to the composer the same way.
        shadowOf(share).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(share); // and the composer comes back
        // the composer shows the attached photo: its preview and its Delete control
        ViewGroup attached = share.findViewById(R.id.container_layout);
        // On failure, the message carries the chooser's result code and intent and a dump of the
        // composer's view tree.
        assertTrue("chooser result " + shadowOf(chooser).getResultCode() + " " + shadowOf(chooser).getResultIntent() + "\n" + AppDriver.tree(share.getWindow().getDecorView(), ""),
                AppDriver.idleUntil(() -> AppDriver.tick(attached).getChildCount() == 1, 10000));
        // The views are measured and laid out first; an unlaid-out view reports height 0, which
        // would fail the preview check.
        AppDriver.layOut(share.getWindow().getDecorView());
        View preview = attached.getChildAt(0).findViewById(R.id.imgView);
        assertTrue(preview.isShown() && preview.getHeight() > 0);

        AppDriver.tap(share.findViewById(R.id.action_btn));
        // The post is sent in the background, so the server's feed list is polled for up to 30
        // seconds.
        assertTrue(AppDriver.idleUntil(() -> {
            String feeds = AppDriver.serverGet("feeds.json");
            return feeds.contains(text) && feeds.contains("Team_lunch.png");
        }, 30000));

        // another update with a photo picked from the device's gallery (Gallery > the photo > Done): attached and posted
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/Whiteboard.png");
        // The DCIM folder is created first, since FileOutputStream does not create missing parent
        // directories.
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        com.ms.engage.people.Screens.deviceGallery(picked);
        AppDriver.press(feed.findViewById(R.id.compose_btn));
        AppDriver.tap(AppDriver.rowWith(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), feed.getString(R.string.share_an_update)));
        ShareScreen second = AppDriver.follow(feed, ShareScreen.class, 10000);
        AppDriver.tap(second.findViewById(R.id.select_people_btn));
        ((EditText) second.findViewById(R.id.compose_msg)).setText("The whiteboard after the workshop.");
        AppDriver.tap(second.findViewById(R.id.gallery_view_layout));
        CustomGalleryActivity gallery = AppDriver.follow(second, CustomGalleryActivity.class, 5000);
        // A GridView creates its child views only during layout, so without this getChildAt(0)
        // would return null.
        AppDriver.layOut(gallery.getWindow().getDecorView());
        AppDriver.tap(((GridView) gallery.findViewById(R.id.gallery_grid)).getChildAt(0));
        AppDriver.tap(gallery, gallery.getString(R.string.done));
        // Here no preview step and no manual resume are needed: the gallery's result goes straight
        // to the second composer.
        shadowOf(second).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppDriver.tap(second.findViewById(R.id.action_btn));
        // Both strings are checked on their own, so the earlier post in the same feed list cannot
        // satisfy this.
        assertTrue(AppDriver.idleUntil(() -> {
            String feeds = AppDriver.serverGet("feeds.json");
            return feeds.contains("The whiteboard after the workshop.") && feeds.contains("Whiteboard.png");
        }, 30000));
    }
}
