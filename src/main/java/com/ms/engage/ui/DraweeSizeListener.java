/*
 * Fresco controller listener that passes each intermediate and final image's info to the share
 * screen, so the screen can resize the given drawee view to match the loaded image.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;
import android.util.Log;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

class DraweeSizeListener extends BaseControllerListener {

    final SimpleDraweeView draweeView;
    final ShareScreen shareScreen;

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        // The pipeline hands over the image info as a plain Object, so it is cast to ImageInfo
        // before being passed on.
        ImageInfo imageInfo1 = (ImageInfo) imageInfo;
        Log.i("AwardDraweeUpdate", "Image is fully loaded!");
        shareScreen.updateViewSize(draweeView, imageInfo1);
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        // This is called when an intermediate image is set.
        ImageInfo imageInfo1 = (ImageInfo) imageInfo;
        // The view is resized on intermediate images as well, so a progressive load adjusts the
        // size before the final image arrives.
        super.onIntermediateImageSet(id, imageInfo1);
        shareScreen.updateViewSize(draweeView, imageInfo1);
    }

    DraweeSizeListener(ShareScreen shareScreen, SimpleDraweeView draweeView) {
        this.shareScreen = shareScreen;
        this.draweeView = draweeView;
    }
}
