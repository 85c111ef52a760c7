/*
 * Shows picked media items as square tiles in a RecyclerView, each marked with its upload state.
 * onCreateViewHolder inflates a tile, and the holder's init sizes the image and hides the extra
 * parts once. onBindViewHolder then loads the preview through processView and sets scaling. From
 * the item's attachment status it shows a retry or file-size bar, a trash button and a status
 * badge, or a progress view fed by TransactionQManager. Retry and trash taps both go to the single
 * clickListener, with the tapped item stored in the view's tag, and setData swaps the list and
 * rebinds every row.
 */
package com.ms.engage.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Attachment
import com.ms.engage.Cache.CustomGalleryItem
import com.ms.engage.R
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.FontDrawable

/**
 * The constructor takes one clickListener that receives taps on both the retry view
 * (views_count_view) and the trash view (pinned_view), so the listener must tell them apart by the
 * view it is given.
 */
class UploadMediaAdapter(
    var context: Context,
    var attachmentList: ArrayList<CustomGalleryItem>,
    var clickListener: View.OnClickListener
) : RecyclerView.Adapter<UploadMediaAdapter.MediaGalleryItemHolder>() {

    /**
     * Runs once per inflated tile, not per bind. Anything set here stays for the holder's lifetime
     * unless onBindViewHolder changes it again.
     */
    inner class MediaGalleryItemHolder(var view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<TextView>(R.id.more_action_menu).hide()
            itemView.findViewById<RelativeLayout>(R.id.bottom_layout).hide()
            itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).show()
            itemView.findViewById<SimpleDraweeView>(R.id.media_image_variable).hide()
            // width is read here even though it is declared below; it is already set because
            // holders are only built from onCreateViewHolder, after the adapter is constructed.
            // Setting both sides and both maxima to width keeps the tile square.
            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).layoutParams.width = width
            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).layoutParams.height = width
            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).maxHeight = width
            view.findViewById<SimpleDraweeView>(R.id.media_image_fixed).maxWidth = width
            // The status badge starts hidden. onBindViewHolder shows it only for failed, cancelled
            // or uploaded attachments.
            itemView.findViewById<TextView>(R.id.upload_status_view).hide()
        }
    }

    /**
     * Half of the screen width after taking off 24dp, using integer division: a 1080px screen with
     * dpToPx(24) = 72 gives (1080 - 72) / 2 = 504px per tile.
     */
    internal var width = (UiUtility.getDisplayPixelWidth(context) - UiUtility.dpToPx(context, 24f)) / 2

    /**
     * x = 0.5, y = 0 asks Fresco to keep the horizontal centre and the top edge when FOCUS_CROP
     * has to cut the image.
     */
    private var cropFocusPoint = PointF(0.5f, 0f)
    private var audioFocusPoint = PointF(0.5f, 0f)
    /**
     * Built once and shared by every failed row, so binding never creates a new drawable.
     */
    internal var retryDrawble: FontDrawable = FontDrawable.Builder(context, '\uF2F9',
        ResourcesCompat.getFont(context, R.font.fa_regular_400))
        .setColor(Color.WHITE).setSizeDp(12).build()

    override fun getItemCount(): Int {
        return attachmentList.count()
    }

    override fun onBindViewHolder(holder: MediaGalleryItemHolder, position: Int) {

        // Rows are recycled, so every visual property changed below is set again on each bind.
        val extraItem = attachmentList[position]
        val file: SimpleDraweeView = holder.itemView.findViewById(R.id.media_image_fixed)
        val hierarchy = file.hierarchy
        // The placeholder from MediaGalleryAdapter.getNextDrawable shows until the image loaded by
        // processView arrives.
        hierarchy.setPlaceholderImage(MediaGalleryAdapter.getNextDrawable())
        processView(holder.itemView.findViewById(R.id.media_image_fixed), extraItem)
        // This match is case-sensitive, while the video check below ignores case; "video/mp4" and
        // "VIDEO/mp4" both show the play icon, but "Audio/mpeg" is not treated as audio.
        if (extraItem.mimeType.contains("audio")) {
            hierarchy.actualImageFocusPoint = audioFocusPoint
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY

        } else {
            hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
            hierarchy.actualImageFocusPoint = cropFocusPoint

        }
        if (extraItem.mimeType.contains("Video", true)) {
            holder.itemView.findViewById<TextView>(R.id.play_image).show()
        } else {
            holder.itemView.findViewById<TextView>(R.id.play_image).hide()
        }
        // The rotation reset and the branches below run only when an attachment exists. Each
        // visible branch sets the text, background, icon, tag and listener of views_count_view, so
        // no state is left over from a recycled row.
        extraItem.attachmemt?.let { attachmemt ->
            holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                .findViewById<TextView>(R.id.pinned_view).rotation = 0f
            // Failed upload: offer retry and delete
            if (attachmemt.status == Attachment.UPLOAD_FAILURE || attachmemt.status == Attachment.UPLOAD_CANCEL) {
                holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.upload_status_view)
                    .setBackgroundResource(R.drawable.red_circle)
                holder.itemView.findViewById<TextView>(R.id.upload_status_view)
                    .setText(R.string.far_fa_info)

                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view)
                    .setBackgroundResource(R.color.theme_color)
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view)
                    .setText(R.string.str_retry)
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view)
                    .setCompoundDrawablesWithIntrinsicBounds(retryDrawble, null, null, null)
                // The item is stored on the view so the shared clickListener can find which tile's
                // retry was tapped.
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view).tag = extraItem

                // Forwards the tapped view itself, whose tag holds the item.
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            clickListener.onClick(v)
                        }
                    })
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.pinned_view)
                    .setText(R.string.far_fa_trash_alt)
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.pinned_view).tag = extraItem
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.pinned_view)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            clickListener.onClick(v)
                        }
                    })
            } else if (attachmemt.status == Attachment.UPLOAD_SUCCESS) {
                // Uploaded: show file size and delete
                holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.upload_status_view)
                    .setBackgroundResource(R.drawable.green_circle)
                holder.itemView.findViewById<TextView>(R.id.upload_status_view)
                    .setText(R.string.far_fa_check)

                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view)
                    .setBackgroundResource(0)
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                // FileUtility.getFileSize formats extraItem.fileSize for display.
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view)
                    .setText(FileUtility.getFileSize(extraItem.fileSize))
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view).tag = null
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.views_count_view).setOnClickListener(null)
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.pinned_view)
                    .setText(R.string.far_fa_trash_alt)
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.pinned_view).tag = extraItem
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout)
                    .findViewById<TextView>(R.id.pinned_view)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            clickListener.onClick(v)
                        }
                    })
            } else {
                // Any other status (an upload still running) hides the badge and bar; the progress
                // block below handles that case.
                holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
            }
        } ?: run {
            // Items with no attachment show neither badge nor bar.
            holder.itemView.findViewById<TextView>(R.id.upload_status_view).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
        }

        val progressLay = holder.itemView.findViewById<LinearLayout>(R.id.attachment_progress)
        val attachmemt = extraItem.attachmemt
        attachmemt?.let {
            // Still uploading: show progress and dim the preview
            if (it.status != Attachment.UPLOAD_SUCCESS && it.status != Attachment.UPLOAD_FAILURE && it.status != Attachment.UPLOAD_CANCEL) {
                // The layout is tagged with the attachment's viewId and handed to
                // TransactionQManager together with the attachment and its task.
                progressLay.tag = it.viewId
                TransactionQManager.getInstance().setProgressView(it, it.task, progressLay)
                progressLay.show()
                holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).alpha =
                    0.5f
            } else {
                // Final states hide the progress view and restore full alpha, undoing any dimming
                // left from a recycled row.
                progressLay.hide()
                holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).alpha =
                    1f
            }
        } ?: run {
            // With no attachment there is no progress to show. Full alpha is restored here too.
            progressLay.hide()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.media_image_fixed).alpha =
                1f
        }
    }

    /**
     * attachToRoot is false because the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaGalleryItemHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.media_gallery_item, parent, false)
        return MediaGalleryItemHolder(view)
    }

    /**
     * Fills the preview for one item. The !! calls throw NullPointerException if image is null, so
     * callers must pass an existing view.
     */
    fun processView(image: SimpleDraweeView?, item: CustomGalleryItem) {
        if (item.mimeType.contains("audio")) {
            // Audio gets a fixed icon instead of a file preview.
            image!!.setActualImageResource(R.drawable.doc_mp3)
        } else {
            if (!item.sdcardPath.isNullOrEmpty()) {
                val s = "file://${item.sdcardPath}"
                val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(s)
                    .setAutoPlayAnimations(true)
                    .build()
                if (controller != null) {
                    image!!.controller = controller
                }
            } else {
                image!!.setImageURI("")
            }
        }
    }

    /**
     * The given list is kept by reference, not copied, and notifyDataSetChanged rebinds all rows
     * rather than only the changed ones.
     */
    fun setData(attachmentList: ArrayList<CustomGalleryItem>) {
        this.attachmentList = attachmentList
        notifyDataSetChanged()
    }
}
