/*
 * A Fresco listener that onBind attaches only in fixed-size mode. After the base callback, each
 * intermediate and final image sends its ImageInfo to updateAspectRatio for the holder's
 * previewImageView, so the preview's aspect ratio follows the latest loaded image; a null info
 * leaves the ratio as it was.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class SimpleExoPlayerViewHolderListener extends BaseControllerListener {
    final SimpleExoPlayerViewHolder holder;

    SimpleExoPlayerViewHolderListener(SimpleExoPlayerViewHolder holder) {
        this.holder=holder;
    }

    @Override
    public void onFinalImageSet(String id, @javax.annotation.Nullable Object imageInfo, @javax.annotation.Nullable Animatable animatable) {
        ImageInfo info = (ImageInfo) imageInfo;
        super.onFinalImageSet(id, info, animatable);
        holder.updateAspectRatio(holder.previewImageView, info);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
        ImageInfo info = (ImageInfo) imageInfo;
        super.onIntermediateImageSet(id, info);
        holder.updateAspectRatio(holder.previewImageView, info);
    }
}
