/*
 * Watches a Fresco image load for one SimpleDraweeView and hands the reported ImageInfo to the
 * share-story adapter so it can resize that same view. The resize runs both when an intermediate
 * image arrives and when the final image is set.
 */
package com.ms.engage.ui.story

import android.graphics.drawable.Animatable
import android.util.Log

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

class ShareStoryGifSizeListener (private val storyAdapter: ShareStoryAdapter, private val imageView: SimpleDraweeView): BaseControllerListener<ImageInfo>(){
    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        Log.i("DraweeUpdate", "Image is fully loaded!")
        storyAdapter.updateViewSize(imageView, imageInfo)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        // Resizing on intermediate frames lets the view take its size before the final image
        // lands; the final callback then resizes again with the complete info.
        super.onIntermediateImageSet(id, imageInfo)
        storyAdapter.updateViewSize(imageView, imageInfo)

    }
}
