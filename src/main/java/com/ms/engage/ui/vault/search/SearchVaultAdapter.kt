/*
 * Lists vault search results, filters them locally by name, and starts a download or preview of
 * the chosen item. mainDataList holds the full set and dataList the shown subset; the filter
 * always searches the former and replaces the latter, then asks the activity to search on the
 * server when fewer than two local matches remain. A row tap or the popup's single menu entry
 * records selectedModel and queues a download transaction. The download callbacks update the
 * shared MFile entry in DocsCache and redraw the list, and onBindViewHolder reads that entry to
 * show or hide each row's progress view.
 */
package com.ms.engage.ui.vault.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.communication.ThreadTask
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.model.VaultModel
import com.ms.engage.ui.vault.VaultActivity
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.io.File
import java.util.Locale

class SearchVaultAdapter(val context: Context, val activity: VaultActivity, var dataList: ArrayList<VaultModel>, val loadMoreListener: OnLoadMoreListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, IFileDownloadListener {
    var isFooter = false

    /**
     * Full, unfiltered set of rows; filtering reads only this list, so shortening the query widens
     * the results again.
     */
    var mainDataList = ArrayList<VaultModel>()
    private var filter: MediaGalleryFilter? = null
    /**
     * The row last tapped or whose menu was opened; handleSaveFile and the menu listener act on
     * it, so it must be set before either runs.
     */
    private var selectedModel: VaultModel? = null

    inner class FeedSearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Copies the rows into a separate list, so later filtering, which swaps the dataList
     * reference, leaves the full set intact.
     */
    init {
        mainDataList.clear()
        mainDataList.addAll(dataList)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FeedSearchHolder) {
            val model = dataList[position]

            holder.itemView.findViewById<TextView>(R.id.vaultName)!!.text = model.name
            // str_added_on is a format string whose placeholder takes the formatted upload time.
            holder.itemView.findViewById<TextView>(R.id.time)!!.text = context.getString(R.string.str_added_on).format(TimeUtility.formatTime(model.uploadedAt))

            holder.itemView.findViewById<ImageView>(R.id.menuIcon)!!.setOnClickListener { v ->
                selectedModel = model
                showPopupMenu(v)
            }

            holder.itemView.setOnClickListener {
                selectedModel = model
                // A plain tap queues the download with the preview flag set.
                handleSaveFile(true)
            }

            // -1 means there is no cached file entry. Only status 1, set by onDownloadStarted,
            // shows the progress view; any other value hides it, so a recycled row does not keep a
            // stale bar.
            var fileDownloadStatus = -1
            if (DocsCache.masterDocsList.get(model.id) != null) {
                fileDownloadStatus = (DocsCache.masterDocsList.get(model.id) as MFile).fileDownloadStatus
            }
            if (fileDownloadStatus == 1) {
                val file = DocsCache.masterDocsList.get(model.id) as MFile
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view)!!.visibility = View.VISIBLE
                // Tags the progress view with the viewId that onDownloadStarted stored on the
                // file, then hands the view and the running task to the queue manager.
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view)!!.tag = file.viewId
                TransactionQManager.getInstance().setDownloadProgressView(file, file.task, holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view))
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view)!!.visibility = View.GONE
            }


            ((holder.itemView.findViewById<SimpleDraweeView>(R.id.fileTypeIcon)!!.hierarchy) as GenericDraweeHierarchy).setPlaceholderImage(FileUtility.getImageFromExtension(model.extName))
            // The placeholder chosen by file extension shows until the preview at previewURL
            // loads, or in its place if it does not.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.fileTypeIcon)!!.setImageURI(model.previewURL)

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.vault_item_layout, parent, false)
        return FeedSearchHolder(view)
    }

    override fun getFilter(): Filter {
        // Created once and reused, so oldConstraint and count carry over between searches.
        if (filter == null) {
            filter = MediaGalleryFilter()
        }
        return filter as MediaGalleryFilter
    }

    inner class MediaGalleryFilter : Filter() {
        /**
         * Starts as an empty string rather than null, so the very first search can pass the
         * server-search check.
         */
        var oldConstraint: CharSequence? = ""
        /**
         * Size of the latest published result; it keeps its old value when a result carries no
         * values.
         */
        var count = 0

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString().lowercase(Locale.getDefault())
            val filterResult = FilterResults()
            val filteredList = ArrayList<VaultModel>()
            var start = 0
            // Trims characters at or below space from both ends by hand: start moves right past
            // leading ones, then end moves left past trailing ones. For example, "  ab " gives
            // start 2 and end 3, so the trimmed text is "ab". An all-space or empty query leaves
            // start past end, which gives an empty result.
            var end = query.length - 1

            // Start and End of a String using Pointers, HeadToTail
            var startPointerFound = false
            while (start <= end) {
                val startChar = query[if (!startPointerFound) start else end]
                val isSpace = startChar <= ' '
                if (!startPointerFound) {
                    if (!isSpace) {
                        startPointerFound = true
                    } else {
                        start++
                    }
                } else {
                    if (!isSpace) {
                        break
                    } else {
                        end--
                    }
                }
            }
            val size: Int
            // The trimmed text decides whether to filter and is also what the names are matched
            // against, so surrounding spaces do not take part in the match.
            val trimmedQuery = query.subSequence(start, end + 1).toString()
            // An empty trimmed query returns a copy of the full list, so clearing the search
            // restores every row.
            if (!TextUtils.isEmpty(trimmedQuery)) {
                val source = mainDataList
                if (source.isNotEmpty()) {
                    val searchList = source.size
                    for (i in 0 until searchList) {
                        val model = source[i]
                        // Matching is a case-insensitive substring test in the default locale;
                        // each model's name must be non-null here or the !! throws.
                        val dataNames = model.name!!.lowercase(Locale.getDefault())
                        if (dataNames.contains(trimmedQuery)) {
                            filteredList.add(model)
                        }
                    }
                }
                filterResult.values = filteredList
                size = filteredList.size
            } else {
                filteredList.addAll(mainDataList)
                filterResult.values = filteredList
                size = filteredList.size
            }
            filterResult.count = size

            return filterResult
        }

        override fun publishResults(constraint: CharSequence, filterResults: FilterResults) {
            if (filterResults.values != null) {
                // The filter swaps the reference instead of editing the list, so mainDataList is
                // left untouched.
                dataList = filterResults.values as ArrayList<VaultModel>
                count = filterResults.count
            }

            notifyDataSetChanged()

            // Search on the server when fewer than 2 local results were found
            if (count < 2 && oldConstraint != null && constraint.isNotEmpty()) {
                // Make sure constraint is not the same as before
                val tempOldConstraint = oldConstraint.toString().trim()
                val tempNewConstraint = constraint.toString().trim()
                // The trimmed, case-insensitive comparison with the previous query stops a repeat
                // server search. For example, typing "Doc" after "doc" while there is one local
                // hit does not search again.
                if (!tempOldConstraint.equals(tempNewConstraint, ignoreCase = true)) {
                    activity.searchOnServer(constraint.toString().trim())
                }
            }
            // Stored after the check, so the next call compares against this query.
            oldConstraint = constraint
        }
    }

    /**
     * Replaces both lists: dataList keeps the caller's reference, while mainDataList gets its own
     * copy.
     */
    fun setData(dataList: ArrayList<VaultModel>) {
        this.dataList = dataList
        mainDataList = ArrayList(dataList)
    }


    /**
     * Checks run in order: storage permission, then selection and network, then mounted external
     * storage. A missing selection or no network both show the network error message.
     */
    private fun handleSaveFile(isPreview: Boolean) {
        if (PermissionUtil.checkStoragePermission(context)) {
            if (selectedModel != null && Utility.isNetworkAvailable(context)) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {

                    // Only the last flag differs between callers: it is true for a row tap and
                    // false for the menu's download.
                    val transactionObject = DownloadTransaction(284, arrayOf<String?>(null, null), this, selectedModel!!, booleanArrayOf(true, false, false, false, isPreview))
                    TransactionQManager.getInstance().addDownloadAttToQueue(transactionObject, selectedModel)

                } else {
                    MAToast.makeText(context, context.getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
                }

            } else {
                MAToast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG)
            }
        } else {
            // Without storage permission it only asks for it; nothing is queued, so the user must
            // tap again after granting.
            PermissionUtil.askStorageStatePermission(activity)
        }
    }

    override fun OnDownloadFailure(error: String?) {
        Log.d("VaultAdapter", "OnDownloadSuccess() BEGIN")
        // Redraws the rows so each progress view reflects the updated file status.
        notifyDataSetChanged()
        // error is the download status code; other failures are told by the download queue itself
        if (error == "1003")
            MAToast.makeText(context, context.getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG)
        Log.d("VaultAdapter", "OnDownloadSuccess() END")
    }

    override fun OnDownloadSuccess() {
        Log.d("VaultAdapter", "OnDownloadSuccess() BEGIN")
        notifyDataSetChanged()
        Log.d("VaultAdapter", "OnDownloadSuccess() END")
    }

    override fun OnDownloadCancel() {}

    override fun onFileOpened() {}

    override fun onDownloadStarted(taskObject: Any?, viewIdObject: Any?) {
        Log.d("", "onDownloadStarted() BEGIN")
        val task = taskObject as ThreadTask
        val model = task.threadModel
        val vaultModel = model.transaction.extraInfo as VaultModel
        // Expects DocsCache to already hold an MFile under the vault item's id. The status 1,
        // viewId and task stored here are what onBindViewHolder uses to show the progress view.
        val file = DocsCache.masterDocsList.get(vaultModel.id) as MFile
        file.fileDownloadStatus = 1
        file.viewId = viewIdObject as Int
        file.task = task

        notifyDataSetChanged()
        Log.d("VaultAdapter", "onDownloadStarted() END")
    }

    override fun onFileHandled(fileObject: Any?, status: String?) {
        // A null or empty status becomes -1, which hides the progress view on bind; a non-numeric
        // status makes Integer.valueOf throw NumberFormatException.
        val downloadStatus = if (status == null || status.isEmpty()) -1
        else Integer.valueOf(status)
        if (fileObject == null) return
        val file = fileObject as MFile
        file.fileDownloadStatus = downloadStatus
        notifyDataSetChanged()
    }


 fun showPopupMenu(view: View) {
        val menuItems = ArrayList<CharSequence>()
        menuItems.add(context.getString(R.string.str_download))

        // Anchors the menu to the end edge when the constructor that takes a gravity is available.
        val popup: PopupMenu = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PopupMenu(context, view, Gravity.END)
        } else {
            PopupMenu(context, view)
        }

        // Item ids, groups and order start at 1, so id 1 in the listener is the download entry.
        for (i in 1..menuItems.size) {
            popup.menu.add(i, i, i, menuItems[i - 1])
        }
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(context))
        popup.show()

    }

    inner class MyMenuItemClickListener(val context: Context) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            if (item.itemId == 1) {
                // A file that already exists locally for a model marked downloaded is shared;
                // otherwise a download without preview is queued.
                val downloadedFile = File(selectedModel!!.localPath)
                if (downloadedFile.exists() && selectedModel!!.isDownloaded) {
                    activity.shareFile(downloadedFile)
                } else {
                    handleSaveFile(false)
                }
            }
            // Returning false reports the click as not consumed.
            return false
        }
    }

}
