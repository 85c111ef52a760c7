/*
 * Resizes the fragment's attach_image preview to fit each image Fresco delivers, both intermediate
 * and final, after the base listener's own handling runs.
 */
package com.ms.engage.ui.learns.fragments

import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.R

class CourseInfoVideoImageListener(
        private val fragment: CourseInfoFragment
) : BaseControllerListener<Any>() {

    override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        val preview = fragment.requireView().findViewById<SimpleDraweeView>(R.id.attach_image)
        // A null imageInfo passes through the nullable cast as null, and the fragment's
        // updateViewSize decides what that means.
        fragment.updateViewSize(preview, imageInfo as ImageInfo?)
    }

    override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
        super.onIntermediateImageSet(id, imageInfo)
        val preview = fragment.requireView().findViewById<SimpleDraweeView>(R.id.attach_image)
        fragment.updateViewSize(preview, imageInfo as ImageInfo?)
    }
}
