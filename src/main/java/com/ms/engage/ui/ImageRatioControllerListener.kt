/*
 * Passes the loaded image's info to the adapter so it can size the given view. This happens once
 * when the final image is set and again for each intermediate image, so the view can resize before
 * loading finishes.
 */
package com.ms.engage.ui

import android.graphics.drawable.Animatable
import android.util.Log
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

class ImageRatioControllerListener(private val adapter: LocationAdapter, private val imageView: SimpleDraweeView) :
    BaseControllerListener<ImageInfo>() {

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
        Log.i("DraWUpdate", "Image is fully loaded!")
        adapter.updateViewSize(imageView, imageInfo)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        super.onIntermediateImageSet(id, imageInfo)
        adapter.updateViewSize(imageView, imageInfo)
    }
}
