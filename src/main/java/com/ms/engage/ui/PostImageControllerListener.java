/*
 * Resizes a team post's tile image to the proportions of the image Fresco loaded into it. Each
 * time an intermediate or a final image is set, the holder's tileImageView and the image info go
 * to the adapter's setImageAspectRatio. Each listener is bound to the one adapter and view holder
 * given to its constructor.
 */
package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Gives a team post's tile image the aspect ratio of the image Fresco loaded, for the intermediate
 * and the final image.
 */
class PostImageControllerListener extends BaseControllerListener<ImageInfo> {
    final ProjectPostAdapterNew adapter;
    final ProjectPostAdapterNew.PostViewHolder holder;

    PostImageControllerListener(ProjectPostAdapterNew adapter, ProjectPostAdapterNew.PostViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        // The super call comes first; imageInfo may be null, as its annotation allows, and is
        // passed on unchanged.
        adapter.setImageAspectRatio(holder.tileImageView, imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        adapter.setImageAspectRatio(holder.tileImageView, imageInfo);
    }
}
