/*
 * Close button for MediaGalleryUploadScreen's alert dialog. It dismisses the dialog, sets
 * isActivityPerformed on the screen and then finishes the activity.
 */
package com.ms.engage.ui;

import android.view.View;

final class MediaGalleryCloseListener implements View.OnClickListener {
    final MediaGalleryUploadScreen screen;

    MediaGalleryCloseListener(MediaGalleryUploadScreen mediaGalleryUploadScreen) {
        this.screen = mediaGalleryUploadScreen;
    }

    @Override
    public final void onClick(View v) {
        MediaGalleryUploadScreen activity = this.screen;
        activity.alertDialog.dismiss();
        activity.isActivityPerformed = true;
        activity.finish();
    }
}
