package com.ms.engage.ui

import android.app.Activity
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * The office location list of LocationAdapterLite whose pictures take their image's shape:
 * ImageRatioControllerListener calls updateViewSize when a picture (or a progressive step of it)
 * is loaded.
 */
class LocationAdapter(
    mContext: Activity,
    locationList: List<OfficeLocationModelLite>?,
    decorationCallBack: DecorationCallBack,
    loadMoreListener: OnLoadMoreListener,
    activity: LocationSelection?
) : LocationAdapterLite(mContext, locationList, decorationCallBack, loadMoreListener, activity) {

    /** Sets the view's aspect ratio to the image's; its height then follows its width. */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            draweeView.aspectRatio = imageInfo.width.toFloat() / imageInfo.height
            draweeView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
