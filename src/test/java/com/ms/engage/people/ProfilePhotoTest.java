/*
 * Writes a small JPEG into emulated external storage and registers it as the only gallery item,
 * then signs in and walks the profile-photo paths from the side menu. It first checks that tapping
 * the photo on the profile screen and choosing a file opens the change-photo screen. It then
 * closes those screens and uses the menu's change-photo entry: the photo is picked in the in-app
 * gallery and the crop is confirmed. Finally it waits for the stored profile URL and checks that
 * the server's user list carries the same URL. Robolectric does not pass activity results back by
 * itself, so the test hands each result to the feed.
 */
package com.ms.engage.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.ImageCropActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bob changes his profile photo from the side menu's profile row: a photo of the device's gallery, cropped, is
 * uploaded; the server keeps it as his photo and the app takes its address.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {
    @Test
    public void profilePhotoIsChanged() throws Exception {
        // External storage is reported as mounted so the storage directory below can be written
        // and read as a real card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 120x90 bitmap, compressed at quality 90, gives a real JPEG file of non-zero
            // length, which the gallery provider reports as the photo's size.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider is registered before the app starts, so any media-store query the app makes
        // sees the single photo.
        Screens.deviceGallery(photo);

        BaseFeedListActivity feed = AppDriver.landing("bob@acme.test", "bob-pass-2");
        // after the restart: Show profile, the photo, Choose photo opens the photo screen with his photo's place
        AppDriver.tapMenuRow(feed, "Bob Builder");
        AppDriver.pickInPopup("Show profile");
        com.ms.engage.ui.SelfProfileView profile = AppDriver.follow(feed, com.ms.engage.ui.SelfProfileView.class, 10000);
        AppDriver.tap(((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tabs)).getTabAt(0).view);
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(profile).findViewById(R.id.profile_img) != null, 20000));
        AppDriver.tap(profile.findViewById(R.id.profile_img));
        // The latest dialog is the one the photo tap opened; its choose-file row leads to the
        // change-photo screen.
        AppDriver.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.choose_file_layout));
        com.ms.engage.ui.MAChangePhotoScreen change = AppDriver.follow(profile, com.ms.engage.ui.MAChangePhotoScreen.class, 10000);
        AppDriver.layOut(change.getWindow().getDecorView());
        assertTrue(change.findViewById(R.id.profile_image1).isShown());
        change.finish();
        profile.finish();
        // The condition never holds, so this simply runs the looper for the full 300 ms and lets
        // both finish calls settle before the menu is used again.
        AppDriver.idleUntil(() -> false, 300);

        AppDriver.tapMenuRow(feed, "Bob Builder");
        AppDriver.pickInPopup("Change profile photo");
        android.app.Dialog source = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.tap(source.findViewById(R.id.choose_file_layout)); // "Choose photo"
        CustomGalleryActivity gallery = AppDriver.follow(feed, CustomGalleryActivity.class, 5000);
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        // One item, matching the single row that Screens.deviceGallery answers.
        assertEquals(1, grid.getAdapter().getCount());
        // Layout is forced so the grid creates its child views; without it getChildAt(0) has
        // nothing to tap.
        AppDriver.layOut(gallery.getWindow().getDecorView());
        AppDriver.tap(grid.getChildAt(0));
        AppDriver.tap(gallery, gallery.getString(R.string.done));
        // The gallery's own starting intent is passed back with its result code and data, so the
        // feed receives the result as if for that request.
        shadowOf(feed).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        ImageCropActivity crop = AppDriver.follow(feed, ImageCropActivity.class, 5000);
        AppDriver.tap(crop.findViewById(R.id.btnDone));
        // The crop finishes asynchronously after Done, so the wait precedes reading its result
        // code.
        assertTrue("the crop did not finish", AppDriver.idleUntil(crop::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(feed).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        String[] url = new String[1];
        // The array keeps the last value read, for the message below; an empty string means the
        // URL has not been stored yet.
        assertTrue(AppDriver.idleUntil(() -> !(url[0] = PulsePreferencesUtility.INSTANCE.get(feed).getString("my_profile_url", "")).isEmpty(), 20000));
        assertTrue(url[0], url[0].contains("/photos/"));
        String users = AppDriver.serverGet("users.json?limit=250");
        // The server's user listing must show that URL as the photo field, so the app's stored
        // address and the server agree.
        assertTrue(users, users.contains("\"photo\":\"" + url[0] + "\""));
    }
}
