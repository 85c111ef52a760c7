/*
 * Watches a featured image load and passes each image's size info to ReviewPostFragment so it can
 * resize the view, hiding the progress indicator once loading ends either way.
 */
package com.ms.engage.ui

import android.graphics.drawable.Animatable
import android.view.View

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.utils.hide

class ReviewPostFeaturedImageListener internal constructor(
    private val fragment: ReviewPostFragment,
    private val featuredImage: SimpleDraweeView,
    private val picProgressBar: View
) : BaseControllerListener<Any?>() {

    override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        // The image info is cast to ImageInfo, possibly null, before being passed on.
        fragment.updateViewSize(featuredImage, imageInfo as ImageInfo?)
        picProgressBar.hide()
    }

    /**
     * Intermediate images resize the view too but leave the progress indicator showing, since
     * loading is not finished.
     */
    override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
        super.onIntermediateImageSet(id, imageInfo)
        fragment.updateViewSize(featuredImage, imageInfo as ImageInfo?)
    }

    override fun onFailure(id: String, throwable: Throwable) {
        super.onFailure(id, throwable)
        // On failure only the progress indicator is hidden; no resize is made.
        picProgressBar.hide()
    }
}
