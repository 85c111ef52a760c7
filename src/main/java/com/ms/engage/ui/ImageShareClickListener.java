package com.ms.engage.ui;

import android.net.Uri;
import android.view.View;

/**
 * Share button of the media-gallery image viewer: fetches the image at the Uri kept in the share
 * view's tag and hands it to the system share chooser (fetchBitmap with IsFromStore set).
 */
class ImageShareClickListener implements View.OnClickListener {
    final ImagePageViewerActivity.ImageControllerListener<?> listener;

    ImageShareClickListener(ImagePageViewerActivity.ImageControllerListener<?> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Object tag = listener.imageView.getTag();
        if (tag instanceof Uri) {
            ((ImagePageViewerActivity) v.getContext()).fetchBitmap((Uri) tag, true);
        }
    }
}
