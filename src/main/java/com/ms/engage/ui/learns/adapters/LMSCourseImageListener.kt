/*
 * Fresco controller listener bound to a single LMSAdapter row. Whenever an intermediate or final
 * image is set, it hands that row's image view and the image info to the adapter's updateViewSize.
 */
package com.ms.engage.ui.learns.adapters

import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.R

class LMSCourseImageListener internal constructor(private val adapter: LMSAdapter,
                                         private val holder: LMSAdapter.LearningViewHolder) : BaseControllerListener<Any>() {

        override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
            super.onFinalImageSet(id, imageInfo, animatable)
            // The untyped imageInfo is cast to ImageInfo, and a null value passes through as null.
            adapter.updateViewSize(holder.itemView.findViewById<SimpleDraweeView>(R.id.image), imageInfo as ImageInfo?)
        }

        override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
            super.onIntermediateImageSet(id, imageInfo)
            // Progressive previews also trigger sizing, so it happens before the final image
            // arrives.
            adapter.updateViewSize(holder.itemView.findViewById<SimpleDraweeView>(R.id.image), imageInfo as ImageInfo?)
        }
    }
