/*
 * Keeps an image holder's scaling in step with Fresco loads. For every intermediate and final
 * image set on the controller, it first runs the base listener. It then calls the holder's
 * applyScaleType with the holder's imageView and the delivered ImageInfo, which is cast from the
 * callback's object and may be null.
 */
package com.ms.engage.ui.autoVideo;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageViewHolderAspectListener extends BaseControllerListener {
    final ImageViewHolder holder;

    ImageViewHolderAspectListener(ImageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        holder.applyScaleType(holder.imageView, (ImageInfo) imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        holder.applyScaleType(holder.imageView, (ImageInfo) imageInfo);
    }
}
