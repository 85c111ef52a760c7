package com.ms.engage.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.people.Screens;
import com.ms.engage.social.Social;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.AudioRecordingForAttachment;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.ui.MediaGalleryUploadScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Carol adds a photo of the device's gallery to the media gallery ("+" > Add to media library > Choose photo): it is uploaded, Done files it, and the gallery lists it; she deletes the photo, then a picture listed after it; then she records a sound for it and its preview opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {
    @Test
    public void aPickedPhotoIsUploadedAndARecordingPreviewed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/lobby.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Screens.deviceGallery(photo);

        MediaGalleryListActivity gallery = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Media Gallery", MediaGalleryListActivity.class);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(gallery).findViewById(R.id.compose_btn).isShown(), 20000));
        AppDriver.press(gallery.findViewById(R.id.compose_btn));
        Social.tapComposeAction(gallery.getString(R.string.add_to_media_lib));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.choose_file_layout)); // "Choose photo"
        MediaGalleryUploadScreen upload = AppDriver.follow(gallery, MediaGalleryUploadScreen.class, 5000);
        CustomGalleryActivity chooser = AppDriver.follow(upload, CustomGalleryActivity.class, 5000);
        GridView grid = chooser.findViewById(R.id.gallery_grid);
        AppDriver.layOut(chooser.getWindow().getDecorView());
        AppDriver.tap(grid.getChildAt(0));
        AppDriver.tap(chooser, chooser.getString(R.string.done));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(upload); // back on top
        shadowOf(upload).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // the photo goes up at once and Done turns on; Done files it: the server's gallery lists it, and so does the app's
        assertTrue(AppDriver.texts(upload), AppDriver.idleUntil(() -> AppDriver.tick(upload).getHeaderBar().getActionBtnTextByTag(R.string.done).isEnabled(), 20000));
        assertFalse(AppDriver.serverGet("v2/media_gallery/media.json?media_types=4").contains("\"name\":\"lobby.jpg\""));
        AppDriver.tap(upload, upload.getString(R.string.done));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(upload).isFinishing(), 20000));
        assertTrue(AppDriver.serverGet("v2/media_gallery/media.json?media_types=4").contains("\"name\":\"lobby.jpg\""));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(gallery);
        assertTrue(AppDriver.texts(gallery), AppDriver.idleUntil(() -> tile(AppDriver.tick(gallery), "lobby.jpg") != null, 20000));
        // she deletes the photo, then the mock-up listed after it (its tile's menu > Delete > OK): each leaves the gallery
        for (String name : new String[]{"lobby.jpg", "Home page mock-up.png"}) {
            AppDriver.tap(tile(gallery, name).findViewById(R.id.more_action_menu));
            AppDriver.pickInPopup("Delete");
            AppDriver.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
            assertTrue(name, AppDriver.idleUntil(() -> tile(AppDriver.tick(gallery), name) == null, 20000));
        }
        assertFalse(AppDriver.serverGet("v2/media_gallery/media.json").contains("Home page mock-up.png"));

        // a sound recorded for the gallery ("+" > Add to media library > Record audio): tap to record, tap to stop, and its preview opens
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        AppDriver.press(gallery.findViewById(R.id.compose_btn));
        Social.tapComposeAction(gallery.getString(R.string.add_to_media_lib));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.record_audio_layout)); // "Record audio"
        MediaGalleryUploadScreen recordUpload = AppDriver.follow(gallery, MediaGalleryUploadScreen.class, 5000);
        AudioRecordingForAttachment recorder = AppDriver.follow(recordUpload, AudioRecordingForAttachment.class, 5000);
        AppDriver.tap(recorder.findViewById(R.id.record_btn)); // record
        AppDriver.tap(recorder.findViewById(R.id.record_btn)); // stop
        AttachmentPreviewActivity preview = AppDriver.follow(recorder, AttachmentPreviewActivity.class, 5000);
        AppDriver.layOut(preview.getWindow().getDecorView());
        assertTrue(AppDriver.texts(preview), preview.findViewById(R.id.img_play).isShown() && preview.findViewById(R.id.img_play).getHeight() > 0); // its play button
    }

    /** The gallery's tile that shows the named item, laid out as on screen; null when none does. */
    private static android.view.View tile(MediaGalleryListActivity gallery, String name) {
        ViewGroup tiles = gallery.findViewById(R.id.media_gallery_list);
        AppDriver.layOut(tiles.getRootView());
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (tiles.getChildAt(i).getTag() instanceof MediaGalleryItem && name.equals(((MediaGalleryItem) tiles.getChildAt(i).getTag()).name))
                return tiles.getChildAt(i);
        return null;
    }
}
