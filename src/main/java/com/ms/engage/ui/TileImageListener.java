package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Gives a post's tile image the aspect ratio of the image Fresco loaded, for the intermediate and
 * the final image.
 */
class TileImageListener extends BaseControllerListener<ImageInfo> {
    final CompanyPostAdapterNew adapter;
    final CompanyPostAdapterNew.PostViewHolder holder;

    TileImageListener(CompanyPostAdapterNew adapter, CompanyPostAdapterNew.PostViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        adapter.applyImageAspectRatio(holder.tileImage, imageInfo);
    }

    @Override
    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
        super.onIntermediateImageSet(id, imageInfo);
        adapter.applyImageAspectRatio(holder.tileImage, imageInfo);
    }
}
