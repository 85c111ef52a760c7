package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.engage.ui.MediaFilterActivity;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.ui.PostCommentListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bob opens the media gallery (a picture, a video and a sound; the picture's tile draws it), copies its link in the view he
 * picks (Share > Get link), sees who viewed the picture and
 * comments on it from its tile's menu, opens the picture (drawn), filters the gallery to videos of a category and sees the video alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes into the bitmaps it hands BitmapFactory
public class MediaGalleryFilterTest {
    static {
        // windows shown as on a device: Fresco's views load their pictures only while their window is visible
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    @Test
    public void theGalleryListsMediaAndFiltersThemByType() throws Exception {
        // Fresco on the JVM: its byte buffers and transcoder in Java (its native libraries are for devices)
        Fresco.shutDown();
        Fresco.initialize(RuntimeEnvironment.getApplication(), ImagePipelineConfig.newBuilder(RuntimeEnvironment.getApplication())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
        MediaGalleryListActivity gallery = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Media Gallery", MediaGalleryListActivity.class);
        assertTrue(AppDriver.texts(gallery), AppDriver.idleUntil(() -> shown(AppDriver.tick(gallery))[0] == 3, 20000));
        assertTrue(shown(gallery)[1] == 1);

        // the header's more > Share > the Slideshow view picked > Get link: the gallery's link with that view is copied
        AppDriver.tap(gallery.getWindow().getDecorView().findViewWithTag(R.drawable.more_action));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_btn));
        androidx.appcompat.app.AlertDialog share = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.tap(share.findViewById(R.id.link_share_view_spinner));
        AppDriver.pickInPopup("Slideshow");
        AppDriver.tap(share.getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
        String link = ((android.content.ClipboardManager) gallery.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith("https://" + com.ms.engage.TestServer.get().domainUrl() + "/mlink/mg/")
                && link.endsWith("?auto_scroll=false&auto_rotate=false&view=slideshow"));

        // the picture's tile draws it; it offers its post's comments and opens shown
        assertTrue(AppDriver.texts(gallery), imageRow(gallery) != null);
        assertTrue("the tile draws no picture", AppDriver.idleUntil(() -> drawn(imageRow(AppDriver.tick(gallery))), 20000));

        AppDriver.tap(imageRow(gallery).findViewById(R.id.more_action_menu));
        android.widget.PopupWindow popup = shadowOf(gallery.getApplication()).getLatestPopupWindow();
        assertTrue("no menu", popup != null && popup.isShowing());
        AppDriver.layOut(popup.getContentView());
        assertNotNull("no Comments offered", AppDriver.rowWith(popup.getContentView(), "Comments"));
        AppDriver.pickInPopup("Copy link"); // the picture's address on the clipboard
        assertEquals("https://" + com.ms.engage.TestServer.get().domainUrl() + "/docs/files/452", ((android.content.ClipboardManager) gallery
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        AppDriver.tap(imageRow(gallery).findViewById(R.id.more_action_menu));

        // its Access history lists who viewed it, as the server holds it
        AppDriver.pickInPopup("Access history");
        com.ms.engage.ui.AccessHistoryScreen history = AppDriver.follow(gallery, com.ms.engage.ui.AccessHistoryScreen.class, 10000);
        assertTrue(AppDriver.texts(history), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(history), com.ms.engage.utils.TimeUtility
                .formatTime(1768467600000L) + " Alice Admin") != null && AppDriver.rowWith(history, com.ms.engage.utils.TimeUtility.formatTime(1768471200000L) + " Dan Newhire") != null, 15000));
        assertFalse(AppDriver.texts(history), AppDriver.texts(history).contains(" Bob Builder\n")); // the tile's draw is no view
        AppDriver.idleUntil(() -> false, 1000); // settled
        String older = history.getString(R.string.fetching_older);
        assertFalse(AppDriver.texts(history), AppDriver.texts(AppDriver.tick(history)).contains(older)); // the short list ends there
        assertEquals(1, com.ms.engage.TestServer.get().requestsCount("v2/files/452/access_history.json")); // asked once
        history.finish();
        // the sound, which no one has opened: its Access history says so
        AppDriver.tap(rowOf(gallery, "Audio").findViewById(R.id.more_action_menu));
        AppDriver.pickInPopup("Access history");
        com.ms.engage.ui.AccessHistoryScreen none = AppDriver.follow(gallery, com.ms.engage.ui.AccessHistoryScreen.class, 10000);
        assertTrue(AppDriver.texts(none), AppDriver.idleUntil(() -> AppDriver.tick(none).findViewById(R.id.empty_view).isShown(), 15000));
        assertTrue(AppDriver.texts(none), AppDriver.texts(none).contains(none.getString(R.string.str_no_access_history)) && !AppDriver.texts(none).contains(older));
        none.finish();
        AppDriver.tap(imageRow(gallery).findViewById(R.id.more_action_menu));

        // a comment written on the picture's Comments screen is listed there and kept by the server
        AppDriver.pickInPopup("Comments");
        PostCommentListView comments = AppDriver.follow(gallery, PostCommentListView.class, 10000);
        EditText box = comments.findViewById(R.id.message_edit_text);
        assertEquals("Write comment", String.valueOf(box.getHint()));
        box.setText("Looks clean");
        AppDriver.tap(comments.findViewById(R.id.send_btn_lyt));
        assertTrue(AppDriver.texts(comments), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(comments), "Looks clean") != null
                && AppDriver.serverGet("feeds/202/comments.json").contains("Looks clean"), 15000));
        comments.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

        AppDriver.tap(imageRow(gallery));
        ImagePageViewerActivity viewer = AppDriver.follow(gallery, ImagePageViewerActivity.class, 10000);
        assertEquals("Home page mock-up.png", ((TextView) viewer.findViewById(R.id.image_title)).getText().toString());
        assertTrue(viewer.findViewById(R.id.photo_image_view).getVisibility() == View.VISIBLE);
        assertTrue("the picture is not drawn", AppDriver.idleUntil(() -> ((SimpleDraweeView) AppDriver.tick(viewer)
                .findViewById(R.id.photo_image_view)).getHierarchy().hasImage(), 20000));
        assertTrue(String.valueOf(viewer.findViewById(R.id.image_share).getTag()).contains("Home%20page%20mock-up.png"));
        // his open in the viewer is a view: the picture's Access history lists him first, as the server keeps it
        viewer.finish();
        AppDriver.tap(imageRow(gallery).findViewById(R.id.more_action_menu));
        AppDriver.pickInPopup("Access history");
        com.ms.engage.ui.AccessHistoryScreen viewed = AppDriver.follow(gallery, com.ms.engage.ui.AccessHistoryScreen.class, 10000);
        assertTrue(AppDriver.texts(viewed), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(viewed)).contains(" Bob Builder\n"), 15000));
        String kept = AppDriver.serverGet("v2/files/452/access_history.json");
        assertTrue(kept, kept.contains("\"access_history\":[{\"user_id\":\"2\",\"user_name\":\"Bob Builder\",\"access_type\":\"Viewed\""));
        viewed.finish();

        View filterButton = gallery.getWindow().getDecorView().findViewWithTag(R.drawable.feed_filter);
        AppDriver.tap(filterButton);
        MediaFilterActivity filter = AppDriver.follow(gallery, MediaFilterActivity.class, 10000);
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "Media type") != null, 20000));
        AppDriver.tap(filter, "Media type");
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "Videos") != null, 10000));
        AppDriver.tap(filter, "Videos");
        filter.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null); // back to the groups, the choice kept
        // the Categories group lists the server's categories, each row ticked when tapped
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "Categories") != null, 10000));
        AppDriver.tap(filter, "Categories");
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "Events") != null, 10000));
        AppDriver.tap(filter, "Events");
        assertTrue(((android.widget.CheckBox) AppDriver.rowWith(filter, "Events").findViewById(R.id.checkbox)).isChecked());
        filter.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.tick(filter).findViewById(R.id.applyBtn) != null
                && filter.findViewById(R.id.applyBtn).isEnabled(), 10000));
        AppDriver.tap(filter.findViewById(R.id.applyBtn));
        assertTrue(filter.isFinishing());
        shadowOf(gallery).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), new Intent());

        assertTrue(AppDriver.texts(gallery), AppDriver.idleUntil(() -> shown(AppDriver.tick(gallery))[0] == 1, 20000));
        assertTrue(shown(gallery)[1] == 1);
    }

    /** The gallery's tile of the picture, or null. */
    private static View imageRow(Activity gallery) {
        return rowOf(gallery, "Image");
    }

    /** The gallery's tile of the first item of the type (Image, Video, Audio). */
    private static View rowOf(Activity gallery, String type) {
        ViewGroup list = gallery.findViewById(R.id.media_gallery_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof MediaGalleryItem && type.equalsIgnoreCase(((MediaGalleryItem) row.getTag()).type))
                return row;
        }
        return null;
    }

    /** Whether the tile's shown preview holds the loaded picture (not only its placeholder). */
    private static boolean drawn(View row) {
        for (int id : new int[]{R.id.media_image_fixed, R.id.media_image_variable}) {
            SimpleDraweeView image = row.findViewById(id);
            if (image.getVisibility() == View.VISIBLE && image.getHierarchy().hasImage())
                return true;
        }
        return false;
    }

    /** The media rows the gallery shows, and how many of them are videos (a play mark on them). */
    private static int[] shown(Activity gallery) {
        ViewGroup list = gallery.findViewById(R.id.media_gallery_list);
        int[] counts = new int[2];
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View play = list.getChildAt(i).findViewById(R.id.play_image);
            if (play == null || list.getChildAt(i).getVisibility() != View.VISIBLE)
                continue;
            counts[0]++;
            if (play.getVisibility() == View.VISIBLE)
                counts[1]++;
        }
        return counts;
    }
}
