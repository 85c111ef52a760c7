/*
 * Fresco controller listener tied to one CourseCatalogAdapter row. Whenever an intermediate or
 * final image is set, it casts the image info to ImageInfo and passes it, with that row's
 * R.id.image view, to the adapter's updateViewSize.
 */
package com.ms.engage.ui.learns.adapters

import android.graphics.drawable.Animatable
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.R

class CourseCatalogImageListener(val catalogAdapter: CourseCatalogAdapter, val childViewHolder: CourseCatalogAdapter.CourseCatalogViewHolder) :
    BaseControllerListener<Any?>() {

    override fun onFinalImageSet(id: String, imageInfo: Any?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        catalogAdapter.updateViewSize(childViewHolder.itemView.findViewById<SimpleDraweeView>(R.id.image), imageInfo as ImageInfo?)
    }

    /**
     * Intermediate images get the same handling, so the view is sized before the final image
     * arrives.
     */
    override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
        super.onIntermediateImageSet(id, imageInfo)
        catalogAdapter.updateViewSize(childViewHolder.itemView.findViewById<SimpleDraweeView>(R.id.image), imageInfo as ImageInfo?)
    }
}
