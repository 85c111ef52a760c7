/*
 * Shows course resources as grid cells, each with a Fresco thumbnail, a file-type badge and a
 * more-actions button. onBindViewHolder reads ConfigurationCache.mediaThumbnailStyle to choose
 * between a variable-height image and a fixed square image. It gives that image the next
 * placeholder from a counter kept in the companion object and shared across instances, then calls
 * processView to load the preview. In style 1 a controller listener resizes the view to the loaded
 * image and stores the ratio on the item. Clicks on the cell and its menu go to the one listener
 * passed in, which reads the item and position back from view tags.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.graphics.PointF
import android.graphics.drawable.Animatable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import kotlinx.android.synthetic.main.course_resources_item.view.*

class CourseResourcesAdapter(
    var context: Context,
    private var listener: View.OnClickListener,
    private var resourcesList: ArrayList<MediaGalleryItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Computed once at construction as half the display width less 24dp, with integer division; if
    // 24dp is 72px, a 1080px display gives (1080 - 72) / 2 = 504px per square.
    private var itemWidth: Int =
        (UiUtility.getDisplayPixelWidth(context) - UiUtility.dpToPx(context, 24f)) / 2
    // Fresco focus points are fractions of the image size, so (0.5, 0) keeps the top centre
    // visible when FOCUS_CROP trims a square.
    private var focusPoint = PointF(0.5f, 0f)

    // A 1200x800 image gives 1200f / 800 = 1.5; null info leaves the current ratio unchanged.
    private fun updateAspectRatio(view: SimpleDraweeView, info: ImageInfo?) {
        info?.let {
            view.aspectRatio = it.width.toFloat() / it.height
        }
    }

    // Cycles through the placeholder drawables, wrapping around at the end of the list.
    private val nextDrawable: Int
        get() {
            // The counter is the companion's index, so the rotation carries on across binds and
            // across every adapter instance.
            var value = -1
            try {
                // After the fifth placeholder index is 5, which resets it to 0 so the order
                // repeats 1 to 5.
                if (index > placeHolderList.size - 1 || index >= placeHolderList.size) {
                    index = 0
                }
                value = placeHolderList[index]
                index += 1
            } catch (e: Exception) {
                // Any failure restarts the rotation at the first placeholder.
                index = 0
                value = placeHolderList[index]
                index += 1
            }
            return value
        }

    // ArrayList.get throws for a position outside the list.
    fun getItem(position: Int): MediaGalleryItem? = resourcesList[position]

    override fun getItemCount(): Int {
        return resourcesList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position becomes its own view type, and RecyclerView reuses a holder only for the same
    // type, so a holder is rebound only to the position it was built for.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.v("@@", "in onBindViewHolder")
        val item = getItem(position)



        // Style 1 lets the image keep its natural aspect ratio through FIT_XY plus the listener
        // set in processView; any other value gives a fixed itemWidth square.
        if (ConfigurationCache.mediaThumbnailStyle == 1) {
            holder.itemView.media_image_variable.show();
            holder.itemView.media_image_fixed.hide();

            val hierarchy = holder.itemView.media_image_variable.hierarchy

            hierarchy.setPlaceholderImage(nextDrawable)
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY

            processView(holder.itemView.media_image_variable, position)
        } else {

            holder.itemView.media_image_fixed.show();
            holder.itemView.media_image_variable.hide();

            // Both size and max size are pinned so the fixed image stays a square of itemWidth.
            holder.itemView. media_image_fixed.layoutParams.width = itemWidth
            holder.itemView. media_image_fixed.layoutParams.height = itemWidth
            holder.itemView. media_image_fixed.maxHeight = itemWidth
            holder.itemView. media_image_fixed.maxWidth = itemWidth
            val hierarchy = holder.itemView.media_image_fixed.hierarchy

            hierarchy.setPlaceholderImage(nextDrawable)

            processView(holder.itemView.media_image_fixed, position)

            // The scale type and focus point are set on the hierarchy, so they take effect for the
            // image the controller loads.
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP

            hierarchy.actualImageFocusPoint = focusPoint
        }

        // Video shows the play icon, Presentation shows an orange "PPT" badge, PDF shows a red
        // "PDF" badge, and any other type hides the play icon.
        item!!.let {
            if (it.type.equals("Video", ignoreCase = true))
                holder.itemView.play_image.show()
            else if (it.type.equals("Presentation", ignoreCase = true) || it.type.equals(
                    "PDF",
                    ignoreCase = true
                )
            ) {
                holder.itemView.play_image.hide()
                holder.itemView.fileType.show()
                if (it.type.equals("Presentation", ignoreCase = true)) {
                    holder.itemView.fileType.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.wave_orange_color
                        )
                    )
                    holder.itemView.fileType.text = "PPT"
                } else {
                    holder.itemView.fileType.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.red
                        )
                    )
                    holder.itemView.fileType.text = "PDF"
                }
            } else {
                holder.itemView.play_image.hide()
            }

            // The branch above only shows the badge, so this hides it for every type that is not
            // Presentation or PDF, Video included.
            if (it.type.equals("Presentation", ignoreCase = true) || it.type.equals(
                    "PDF",
                    ignoreCase = true
                )
            ) {
            } else {
                holder.itemView.fileType.hide()
            }
        }

        // The position is stored under the pin_it key and the item under the copy_link key, for
        // the shared listener to read back.
        holder.itemView.more_action_menu.setTag(R.id.pin_it, position)
        holder.itemView.more_action_menu.setTag(R.id.copy_link, item)
        holder.itemView.more_action_menu.setOnClickListener(listener)
        holder.itemView.media_item_container.tag = item
        holder.itemView.media_item_container.setOnClickListener(listener)
    }

    // viewType is ignored: every holder inflates the same layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MediaGalleryItemHolder(
            LayoutInflater.from(context).inflate(R.layout.course_resources_item, parent, false)
        )
    }

    // With a null view or no item nothing happens; with a non-empty largePreviewUrl the controller
    // shows previewUrl first as the low-res image, then the large preview, and reuses the view's
    // old controller.
    fun processView(view: SimpleDraweeView?, position: Int) {
        view?.let {

            val model = getItem(position)
            model?.let { model ->
                if (model.largePreviewUrl?.isNotEmpty() == true) {

                    // Both the intermediate and the final image resize the view, so the cell's
                    // height follows the low-res image before the large one arrives.
                    val controllerListener: BaseControllerListener<Any?> =
                        object : BaseControllerListener<Any?>() {
                            override fun onFinalImageSet(
                                id: String,
                                imageInfo: Any?,
                                animatable: Animatable?
                            ) {
                                super.onFinalImageSet(id, imageInfo, animatable)
                                updateAspectRatio(view, imageInfo as ImageInfo?)
                                // The ratio is kept on the model as text, e.g. "1.5".
                                model.aspectRatio = buildString { append(view.aspectRatio) }
                            }

                            override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                                super.onIntermediateImageSet(id, imageInfo)
                                updateAspectRatio(view, imageInfo as ImageInfo?)
                                model.aspectRatio = buildString { append(view.aspectRatio) }
                            }
                        }

                    val controller = Fresco.newDraweeControllerBuilder()
                        .apply { ImageRequest.fromUri(model.previewUrl)?.let { setLowResImageRequest(it) } }
                        .setImageRequest(ImageRequest.fromUri(model.largePreviewUrl))
                        .setOldController(view.controller)
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .let {
                            // The resizing listener is attached only in style 1, so fixed squares
                            // keep the size set in onBindViewHolder.
                            if (ConfigurationCache.mediaThumbnailStyle == 1) {
                                it.setControllerListener(controllerListener)
                            } else {
                                it
                            }
                        }
                        .build()

                    controller?.let { view.controller = it }

                } else {
                    view.setImageURI("")
                }
            }
        }
    }

    class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class MediaGalleryItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Shared by all adapter instances and changed only through nextDrawable.
         */
        var index = 0
        var placeHolderList = intArrayOf(
            R.drawable.placeholder_1, R.drawable.placeholder_2, R.drawable.placeholder_3,
            R.drawable.placeholder_4, R.drawable.placeholder_5
        )
    }
}
