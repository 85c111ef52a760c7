/*
 * A Fresco controller listener that hands each intermediate and final image's ImageInfo to the
 * holder's applyScaleAndFocus, together with the holder's imageView. The info is cast from the
 * callback's object. The call repeats once per delivered image, and the base listener always runs
 * first.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageViewHolderSizeListener extends BaseControllerListener {
    final ImageViewHolder holder;

    ImageViewHolderSizeListener(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        holder.applyScaleAndFocus((ImageInfo) imageInfo, holder.imageView);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        holder.applyScaleAndFocus((ImageInfo) imageInfo, holder.imageView);
    }
}
