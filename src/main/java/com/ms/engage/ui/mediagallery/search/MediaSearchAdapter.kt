/*
 * Backs the media gallery search list: the adapter shows dataList, which its filter swaps for name
 * matches drawn from mainDataList, a pool built once from the gallery cache and the recently
 * accessed media. Tapping a row routes the item by type to the image viewer, the streaming player,
 * or the download/open-file path. The overflow button opens a popup menu trimmed per item, whose
 * listener pins, copies, shares, opens history, comments, info or a delete confirmation. The
 * filter keeps its last query so a fruitless local search asks the activity for a server search
 * only once per query. removeAndNotify needs currPosition set to a valid row of dataList before it
 * runs.
 */
package com.ms.engage.ui.mediagallery.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.AccessHistoryScreen
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.DocumentShareScreen
import com.ms.engage.ui.ImagePageViewerActivity
import com.ms.engage.ui.MediaGalleryListActivity
import com.ms.engage.ui.PostCommentListView
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.exoplyer2.StreamingView
import java.io.File

/**
 * dataList is what the rows show and is replaced wholesale by each filter result, while
 * mainDataList stays the unfiltered pool that queries search.
 */
class MediaSearchAdapter(var context: Context, var activity: MediaGalleryListActivity, var dataList: ArrayList<MediaGalleryItem>, val projectID: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {

    /**
     * Filled once in init and shrunk by removeAndNotify, so items cached after construction are
     * not searchable here.
     */
    var mainDataList: ArrayList<MediaGalleryItem> = ArrayList()

    /**
     * Row index that removeAndNotify deletes; -1 until it is set.
     */
    var currPosition = -1

    init {
        mainDataList.clear()
        // Both caches are copied into new lists before the union, so later changes to the caches
        // do not reach this pool.
        mainDataList.addAll(KUtility.union(ArrayList(Cache.mainMediaGalleryItems), ArrayList(RecentCache.recentlyAccessedMedia)))
    }

    /**
     * Holds no view references; onBindViewHolder looks each child up with findViewById on every
     * bind.
     */
    class MediaView(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Images and audio/video build an intent that the shared tail starts; every other type handles
     * its own launch and returns early, so intent is only read when one of the first two branches
     * set it.
     */
    private fun openItem(item : MediaGalleryItem?) {
        val intent: Intent?
        if (item != null)
        {
            // The item is recorded as recently accessed before any branch, even if opening it
            // later fails.
            RecentCache.recentlyAccessedMedia.add(item)
            if(item.type.equals("Image",true)) {
                intent = Intent(activity, ImagePageViewerActivity::class.java)
                intent.putExtra("fromMediaGallery", true)
                intent.putExtra("mediaItemID", item.id)
            } else if(item.type.equals("Video",true) || item.type.equals("Audio",true)) {
                intent = Intent(activity, StreamingView::class.java)
                intent.putExtra("fromMediaGallery", true)
                intent.putExtra("mediaItemID", item.id)
                if(item.type.equals("Audio",true))
                {
                    intent.putExtra("isAudio", true)
                }
                intent.putExtra("url", item.downloadUrl)
                intent.putExtra("content_type", item.contentType)
                intent.putExtra("file_name", item.name)
            } else {
                // Download or Open File
                try {

                    // A missing extension is taken from the type, e.g. name "report" with type
                    // "PDF" gives "report.pdf", while "report.v2" is left as is because it already
                    // has a dot.
                    var fileName = item.name + if (item.name.contains(".")) "" else "." + item.type.toLowerCase()
                    val url = item.downloadUrl
                    val docID = item.id

                    // A null, empty or whitespace-only URL gets a toast and nothing is opened.
                    if (url != null && url.trim { it <= ' ' }.isNotEmpty()) {
                        // Recomputed on each tap: the item counts as downloaded only if the file
                        // is on disk and no newer version is flagged.
                        item.isDownloaded = FileUtility.isFileExistsLocally(activity, fileName) && !item.isNewVersion
                        if (!item.isDownloaded) {
                            intent = Intent(activity, AttachmentDownloadView::class.java)
                            intent.putExtra("doc_id", docID)
                            intent.putExtra("FROM_LINK", true)
                            activity.startActivity(intent)
                        } else {
                            // Empties the temp docs folder and queues the runnable on the activity
                            // handler before the stored attachment is opened.
                            FileUtility.deleteTempFolderRecursive(File(activity.resources.getString(R.string.sdcard_docs_temp_path) + "/temp"))
                            activity.mHandler.post(MediaSearchOpenFileRunnable(this))
                            FileUtility.openAttachmentFromStore(docID, fileName, url, activity, activity.mHandler, item.contentType)
                        }
                    } else {
                        MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT)
                    }

                } catch (e: java.lang.Exception) {
                    // Any failure here is only printed; the user sees no message.
                    e.printStackTrace()
                }
                // Skips the shared startActivity below, since this branch has already started its
                // own screen or shown a toast.
                return
            }
            // Reached only for Image, Video and Audio items.
            activity.makeActivityPerfromed()
            activity.startActivity(intent)
        }
    }

    private fun showItemMenu(view: View, position: Int, item : MediaGalleryItem) {
        val menu = PopupMenu(view.context, view)
        val inflater = menu.menuInflater
        inflater.inflate(R.menu.media_list_menu, menu.menu)

        // A pinned item's pin entry is relabelled so the same menu id toggles it back.
        if (item.isPinned) {
            menu.menu.findItem(R.id.pin_it).setTitle(R.string.str_unwatch)
        }
        // Delete is removed only when the creator is known and is someone else; a null creatorID
        // keeps it.
        if (item.creatorID != null && item.creatorID != (Engage.felixId)) {
            menu.menu.removeItem(R.id.delete)
        }
        // Comments need a feed id, and the info entry needs card attributes to list.
        if (item.feedID.isNullOrEmpty()) {
            menu.menu.removeItem(R.id.comments)
        }

        val carAttributes = item.cardAttributes
        if(carAttributes == null || carAttributes.isEmpty()) {
            menu.menu.removeItem(R.id.info)
        }

        // The listener captures the bind-time position and item used by every menu action.
        val mViewHolder = MyMenuItemClickListener(position, item)
        menu.setOnMenuItemClickListener(mViewHolder)
        menu.show()
    }

    inner class MediaGalleryFilter : Filter() {

        /**
         * oldConstraint and count outlive a single query because getFilter hands out the same
         * instance each time.
         */
        var oldConstraint: CharSequence? = ""
        var count: Int = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val charString = constraint.toString()
            val finalFilter = charString.toLowerCase()
            val filterResults = FilterResults()

            val filteredList: ArrayList<MediaGalleryItem> = ArrayList()

            // A blank query returns every item in mainDataList.
            val filter = finalFilter.trim { it <= ' ' }
            val size: Int
            if (!TextUtils.isEmpty(filter)) {
                if (mainDataList.isNotEmpty()) {
                    // temp is the same list as mainDataList, not a copy.
                    val temp = mainDataList
                    for (obj in temp) {
                        // Names are matched against the lowered, trimmed query.
                        if (obj.name.toLowerCase().contains(filter)) {
                            filteredList.add(obj)
                        }
                    }
                }
                size = filteredList.size
                filterResults.values = filteredList
            } else {
                // A blank query yields a fresh list holding the whole pool.
                filteredList.addAll(mainDataList)
                size = mainDataList.size
                filterResults.values = filteredList
            }
            filterResults.count = size
            return filterResults
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
            if (filterResults.values != null) {
                dataList = filterResults.values as ArrayList<MediaGalleryItem>
                // count keeps its previous value if a result carries no list; performFiltering
                // always sets one.
                count = filterResults.count
            }
            notifyDataSetChanged()

            // A server search fires only when nothing matched locally, the query is non-empty, and
            // it differs from the previous query ignoring case and outer spaces. Example: "abc"
            // with no hits calls searchOnServer("abc"); publishing "ABC " right after does not.
            if (count == 0 && oldConstraint != null && constraint.isNotEmpty()) {
                if (!oldConstraint.toString().trim().equals(constraint.toString().trim(), ignoreCase = true)) {
                    activity.searchOnServer(constraint.toString().trim())
                }
            }
            // Stored after every publish, whether or not a server search ran.
            oldConstraint = constraint
        }
    }

    /**
     * Created lazily and reused so oldConstraint and count carry across queries.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = MediaGalleryFilter()
        }
        return filter!!
    }

    private var filter: MediaGalleryFilter? = null

    override fun getItemCount(): Int {
        return dataList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.media_search_item, parent, false)
        return MediaView(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (holder is MediaView) {

            val item = dataList[position]
            holder.itemView.findViewById<TextView>(R.id.name).text = item.name
            holder.itemView.findViewById<TextView>(R.id.timeSize).text = StringBuilder().apply {
                // updatedAt must parse as a Long or toLong throws; the size string is appended as
                // given.
                append(context.getString(R.string.str_modified)).append(": ").append(TimeUtility.formatTimeForColleagueDateFilter(item.updatedAt.toLong())).append(", ").append(item.size)
            }.toString()

            processView(holder.itemView.findViewById(R.id.media_image_fixed), item)

            // Videos show the play badge, Presentation and PDF show a coloured type label, and all
            // other types hide both.
            if (item.type.equals("Video", true)) {
                holder.itemView.findViewById<TextView>(R.id.play_image).show()
                holder.itemView.findViewById<TextView>(R.id.fileType).hide()
            } else if (item.type.equals("Presentation", true) || item.type.equals("PDF", true)) {
                holder.itemView.findViewById<TextView>(R.id.play_image).hide()
                holder.itemView.findViewById<TextView>(R.id.fileType).show()
                if(item.type.equals("Presentation", true)) {
                    holder.itemView.findViewById<TextView>(R.id.fileType).setBackgroundColor(ContextCompat.getColor(context, R.color.wave_orange_color))
                    holder.itemView.findViewById<TextView>(R.id.fileType).text = "PPT"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.fileType).setBackgroundColor(ContextCompat.getColor(context, R.color.red))
                    holder.itemView.findViewById<TextView>(R.id.fileType).text = "PDF"
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.play_image).hide()
                holder.itemView.findViewById<TextView>(R.id.fileType).hide()
            }

            // The click handlers capture the bind-time position and item; a removal rebinds the
            // tiles after it, so the position stays current.
            holder.itemView.findViewById<TextView>(R.id.more_action_menu).setOnClickListener { view -> showItemMenu(view, position, item) }
            holder.itemView.setOnClickListener { openItem(item) }

            // Both branches set visibility so a recycled row never keeps the previous item's
            // pinned marker.
            val isPinned = item.isPinned
            if (isPinned)
                holder.itemView.findViewById<TextView>(R.id.pinned_view).show()
            else
                holder.itemView.findViewById<TextView>(R.id.pinned_view).hide()
        }
    }

    inner class MyMenuItemClickListener(val position: Int, private val item: MediaGalleryItem) : PopupMenu.OnMenuItemClickListener {
        /**
         * Gives holders of this listener, such as the delete confirmation, access to the outer
         * adapter.
         */
        val adapter: MediaSearchAdapter
            get() = this@MediaSearchAdapter

        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.pin_it -> {
                    // The row is rebound right away so its pinned marker reflects item.isPinned as
                    // it stands after the request call.
                    RequestUtility.sendPinGalleryItemRequest(activity, item, activity)
                    notifyItemChanged(position)
                }

                R.id.copy_link -> {
                    // Copies only a non-null, non-empty link, and toasts only when the copy
                    // reports success.
                    item.mlink?.let {
                        if(it.isNotEmpty()) {
                            if (Utility.copytext(item.mlink, activity))
                                MAToast.makeText(activity, context.getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
                        }
                    }
                }

                R.id.share -> {
                    val intent = Intent(activity, DocumentShareScreen::class.java)
                    intent.putExtra("fromMediaGallery", true)
                    intent.putExtra("id", item.id)
                    // The flag is set on the activity before it hands off to the next screen, as
                    // in the comments and history branches.
                    activity.isActivityPerformed = true
                    activity.startActivity(intent)
                }

                R.id.access_history -> {
                    val intent = Intent(activity, AccessHistoryScreen::class.java)
                    intent.putExtra("fromMediaGallery", true)
                    intent.putExtra("id", item.id)
                    activity.isActivityPerformed = true
                    activity.startActivity(intent)
                }

                R.id.comments -> {
                    val intent = Intent(activity, PostCommentListView::class.java)
                        .apply {
                            putExtra("feedId", item.feedID)
                            putExtra("title", item.name)
                            putExtra("isPostRefreshed", true)
                            putExtra("projectId", projectID)
                        }
                    activity.isActivityPerformed = true
                    activity.startActivity(intent)
                }

                // Lists one key/value row per attribute with a non-empty value; the dialog is
                // shown only when the attribute map is non-empty.
                R.id.info -> {
                    val dialogBuilder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)

                    val inflater = LayoutInflater.from(context)
                    val view = inflater.inflate(R.layout.media_gallery_info_layout, null)
                    dialogBuilder.setView(view)

                    val alertDialog = dialogBuilder.create()
                    alertDialog.setTitle(R.string.info_str)

                    val carAttributes = item.cardAttributes
                    if(carAttributes!= null && carAttributes.isNotEmpty())
                    {
                        for ((key, value) in carAttributes) {
                            if (value != null && value.isNotEmpty()) {
                                val itemView = inflater.inflate(R.layout.media_info_item_layout, null)
                                itemView.findViewById<TextView>(R.id.key).text = key
                                itemView.findViewById<TextView>(R.id.value).text = value
                                view.findViewById<LinearLayout>(R.id.keyvalue_layout)
                                    .addView(itemView)
                            }
                        }
                        alertDialog.show()
                    }
                }

                // Asks for confirmation first; the deletion itself is left to
                // DeleteConfirmListener, which receives this listener and the item.
                R.id.delete -> {
                    val dialogBuilder = AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    dialogBuilder.setTitle(R.string.str_delete)
                    dialogBuilder.setMessage(R.string.delete_alert_are_you_sure_you)
                    dialogBuilder.setPositiveButton(context.getString(R.string.ok), DeleteConfirmListener(this, item))
                    dialogBuilder.setNegativeButton(context.getString(android.R.string.no), DismissDialogListener)
                    dialogBuilder.setCancelable(true)
                    val alertDialog = dialogBuilder.create()
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    alertDialog.setCanceledOnTouchOutside(true)
                    alertDialog.show()
                }
            }
            // Returning false reports the click as not consumed for every entry.
            return false
        }
    }

    /**
     * Loads previewUrl as a low-resolution placeholder and largePreviewUrl as the final image,
     * reusing the old controller; with no large preview the view is cleared with an empty URI.
     */
    fun processView(image: SimpleDraweeView?, item: MediaGalleryItem) {

        if (image != null) {
            if (item.largePreviewUrl?.isNotEmpty() == true) {
                val controller = Fresco.newDraweeControllerBuilder()
                    .apply { ImageRequest.fromUri(item.previewUrl)?.let { setLowResImageRequest(it) } }
                    .setImageRequest(ImageRequest.fromUri(item.largePreviewUrl))
                    .setOldController(image.controller)
                    .setAutoPlayAnimations(true)
                    .setRetainImageOnFailure(true)
                    .build()
                if (controller != null)
                    image.controller = controller
            } else {
                image.setImageURI("")
            }
        }


    }

    /**
     * Sets the view's aspect ratio to width over height, e.g. 1920 by 1080 gives about 1.78;
     * nothing changes when no image info arrives.
     */
    internal fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            draweeView.aspectRatio = (imageInfo.width).toFloat() / imageInfo.height
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun removeAndNotify() {
        // Removes the row from the displayed list, then the same object from the pool so a later
        // query cannot bring it back.
        val removedObject = dataList.removeAt(currPosition)
        mainDataList.remove(removedObject)
        notifyItemRemoved(currPosition)
        // Rebinds the rows after the removed one so their captured positions shift down; e.g. with
        // 5 rows and currPosition 1, the 3 rows left from index 1 are refreshed.
        notifyItemRangeChanged(currPosition, dataList.size - currPosition)
        // The gallery cache is updated last, after both adapter lists and the notifications.
        Cache.removeMediaGallaryItem(removedObject)
    }
}
