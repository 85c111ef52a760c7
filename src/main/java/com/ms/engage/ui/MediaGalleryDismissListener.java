/*
 * Click listener that only dismisses MediaGalleryUploadScreen's alertDialog and leaves the screen
 * open; alertDialog must already be set.
 */
package com.ms.engage.ui;

import android.view.View;

final class MediaGalleryDismissListener implements View.OnClickListener {
    final MediaGalleryUploadScreen screen;

    MediaGalleryDismissListener(MediaGalleryUploadScreen mediaGalleryUploadScreen) {
        this.screen = mediaGalleryUploadScreen;
    }

    @Override
    public final void onClick(View v) {
        this.screen.alertDialog.dismiss();
    }
}
