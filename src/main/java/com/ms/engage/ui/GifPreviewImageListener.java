package com.ms.engage.ui;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.R;

/**
 * Sizes the gif preview (a wrap_content drawee) to the loaded gif: its aspect ratio becomes the
 * gif's width divided by its height.
 */
class GifPreviewImageListener extends BaseControllerListener<ImageInfo> {
    final GifPreviewFragment fragment;

    GifPreviewImageListener(GifPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        if (imageInfo == null)
            return;
        SimpleDraweeView previewImage = fragment.rootView.findViewById(R.id.priview_img);
        previewImage.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
    }
}
