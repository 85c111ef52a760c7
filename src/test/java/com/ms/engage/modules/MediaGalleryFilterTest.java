package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.engage.ui.MediaFilterActivity;
import com.ms.engage.ui.MediaGalleryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob opens the media gallery (a picture, a video and a sound), opens the picture, filters it to videos and sees the video alone. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryFilterTest {
    @Test
    public void theGalleryListsMediaAndFiltersThemByType() throws Exception {
        MediaGalleryListActivity gallery = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Media Gallery", MediaGalleryListActivity.class);
        assertTrue(AppDriver.texts(gallery), AppDriver.idleUntil(() -> shown(AppDriver.tick(gallery))[0] == 3, 20000));
        assertTrue(shown(gallery)[1] == 1);

        // the picture offers its post's comments and opens shown
        assertTrue(AppDriver.texts(gallery), imageRow(gallery) != null);

        AppDriver.tap(imageRow(gallery).findViewById(R.id.more_action_menu));
        android.widget.PopupWindow popup = shadowOf(gallery.getApplication()).getLatestPopupWindow();
        assertTrue("no menu", popup != null && popup.isShowing());
        AppDriver.layOut(popup.getContentView());
        assertNotNull("no Comments offered", AppDriver.rowWith(popup.getContentView(), "Comments"));
        popup.dismiss();

        AppDriver.tap(imageRow(gallery));
        ImagePageViewerActivity viewer = AppDriver.follow(gallery, ImagePageViewerActivity.class, 10000);
        assertEquals("Home page mock-up.png", ((TextView) viewer.findViewById(R.id.image_title)).getText().toString());
        assertTrue(viewer.findViewById(R.id.photo_image_view).getVisibility() == View.VISIBLE);
        assertTrue(String.valueOf(viewer.findViewById(R.id.image_share).getTag()).contains("Home%20page%20mock-up.png"));

        View filterButton = gallery.getWindow().getDecorView().findViewWithTag(R.drawable.feed_filter);
        AppDriver.tap(filterButton);
        MediaFilterActivity filter = AppDriver.follow(gallery, MediaFilterActivity.class, 10000);
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "Media type") != null, 20000));
        AppDriver.tap(filter, "Media type");
        assertTrue(AppDriver.texts(filter), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(filter), "Videos") != null, 10000));
        AppDriver.tap(filter, "Videos");
        filter.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null); // back to the groups, the choice kept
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
        ViewGroup list = gallery.findViewById(R.id.media_gallery_list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() instanceof MediaGalleryItem && "Image".equalsIgnoreCase(((MediaGalleryItem) row.getTag()).type))
                return row;
        }
        return null;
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
