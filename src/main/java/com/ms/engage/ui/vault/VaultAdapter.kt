/*
 * Shows a paged list of vault files in a RecyclerView, with an optional last footer row that asks
 * the listener for more rows when it is attached to the window. Each file row shows its name,
 * added-on time, a type icon and a preview. It also reads the shared DocsCache.masterDocsList
 * entry for the row's id to decide whether to show a download progress view. Tapping a row stores
 * it in selectModel and calls handleSaveFile, which queues a DownloadTransaction with
 * TransactionQManager and names this adapter as the download listener. The listener callbacks then
 * update the cached MFile's status and rebind the whole list, so progress and menu state follow
 * the cache.
 */
package com.ms.engage.ui.vault

import android.content.Context
import android.graphics.PorterDuff
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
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
import com.ms.engage.model.ThreadModel
import com.ms.engage.model.VaultModel
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.ArrayList

class VaultAdapter(
    var context: Context,
    var listData: ArrayList<VaultModel>,
    var onLoadMoreListener: OnLoadMoreListener,
    val activity: VaultActivity,
    val clickListener: View.OnClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), IFileDownloadListener {

    /**
     * When true, getItemCount adds one row past the data, and getItemViewType gives that index the
     * Footer type; with 3 items the count is 4 and position 3 is the footer.
     */
    var isFooter = true
    /**
     * Position whose menu icon is drawn active, or -1 for none; set by a menu tap or by
     * setSelectedPosition.
     */
    var selectedPos = -1
    /**
     * Row that the next handleSaveFile call acts on; both the menu tap and the row tap set it.
     */
    var selectModel: VaultModel? = null

    override fun getItemCount(): Int {
        return if (isFooter) listData.size + 1 else listData.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the index equal to listData.size is a footer, and that index exists only while
        // isFooter adds the extra row.
        return if (position == listData.size) Footer else Item
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VaultItemHolder) {

            val uploadModel = listData[position]

            holder.itemView.findViewById<TextView>(R.id.vaultName).text = uploadModel.name
            holder.itemView.findViewById<TextView>(R.id.time).text = String.format(context.getString(R.string.str_added_on), TimeUtility.formatTime(uploadModel.uploadedAt))
            (holder.itemView.findViewById<SimpleDraweeView>(R.id.fileTypeIcon).hierarchy as GenericDraweeHierarchy).setPlaceholderImage(
                FileUtility.getImageFromExtension(
                    uploadModel.extName
                )
            )



            // The placeholder set above shows the extension icon until the preview URL has loaded.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.fileTypeIcon)
                .setImageURI(uploadModel.previewURL)
            holder.itemView.findViewById<ImageView>(R.id.menuIcon).setOnClickListener {
                selectModel = uploadModel
                // The tag carries the model to clickListener, which receives the tapped icon view;
                // the position is stored before notifyItemChanged so that the rebind draws the
                // active arrow.
                it.tag = uploadModel
                selectedPos = position
                clickListener.onClick(it)
                notifyItemChanged(position)
            }

            holder.itemView.setOnClickListener {
                selectModel = uploadModel
                // true is passed as fromView, which becomes the last flag of the transaction built
                // in handleSaveFile.
                handleSaveFile(true)

            }
            // 1 means a download is in progress, -1 that there is none
            val fileDownloadStatus =
                if (DocsCache.masterDocsList[uploadModel.id] != null) {
                    (DocsCache.masterDocsList[uploadModel.id] as MFile).fileDownloadStatus
                } else {
                    -1
                }

            // During a download, the progress view is tagged with the file's viewId and handed,
            // with the stored task, to TransactionQManager; rebinding on each notify attaches it
            // again to whichever holder now shows the row.
            if (fileDownloadStatus == 1) {
                val file = DocsCache.masterDocsList[uploadModel.id] as MFile
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view).tag = file.viewId
                TransactionQManager.getInstance().setDownloadProgressView(file, file.task, holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view))

            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.file_update_progress_view).visibility = View.GONE
            }

            // Both branches set the icon, because a recycled holder may still carry the active
            // arrow or colour filter from another row.
            if (selectedPos == position) {
                holder.itemView.findViewById<ImageView>(R.id.menuIcon).setImageResource(R.drawable.down_arrow_active)
                holder.itemView.findViewById<ImageView>(R.id.menuIcon).setColorFilter(
                    ContextCompat.getColor(context, R.color.home_text_color),
                    PorterDuff.Mode.SRC_ATOP
                );
            } else {
                holder.itemView.findViewById<ImageView>(R.id.menuIcon).clearColorFilter()
                holder.itemView.findViewById<ImageView>(R.id.menuIcon).setImageResource(R.drawable.down_arrow)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == Item) {
            return VaultItemHolder(LayoutInflater.from(context).inflate(R.layout.vault_item_layout, parent, false))
        }
        // Any view type other than Item gets the footer layout.
        return FooterHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false))

    }


    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        init {
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_more)
            MAThemeUtil.setThemColorTextSelector(itemView.findViewById<TextView>(R.id.old_feeds_id))
            MAThemeUtil.setProgressBarColor(itemView.findViewById(R.id.old_feeds_footer_progressbar))
        }
    }

    /**
     * Holds no view references; onBindViewHolder looks up each child view by id on every bind.
     */
    inner class VaultItemHolder(var it: View) : RecyclerView.ViewHolder(it)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        /**
         * The footer comes on screen when the list is scrolled to its end, so each attachment asks
         * for the next page; it fires again every time the footer is attached again.
         */
        if (holder is FooterHolder) {
            onLoadMoreListener.onLoadMore()
        }
    }


    companion object {
        const val Item = 1
        const val Footer = 2
        const val TAG = "VaultAdapter"
    }


    /**
     * Checks run in order: storage permission, then a selected model and network, then mounted
     * external storage. Each failure shows a toast, except missing permission, which asks the
     * activity for it. On success the selected model goes both into the transaction and into the
     * queue call, with this adapter as the listener for its callbacks.
     */
    fun handleSaveFile(fromView: Boolean) {
        if (PermissionUtil.checkStoragePermission(context)) {
            if (selectModel != null && Utility.isNetworkAvailable(context)) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {


                    val transaction = DownloadTransaction(284, arrayOfNulls<String>(2), this@VaultAdapter, selectModel!!, booleanArrayOf(true, false, false, false, fromView))
                    TransactionQManager.getInstance().addDownloadAttToQueue(transaction, selectModel)

                } else {
                    MAToast.makeText(context, context.getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG)
                }
            } else {
                MAToast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG)
            }

        } else {
            PermissionUtil.askStorageStatePermission(activity)
        }
    }

    override fun OnDownloadFailure(error: String?) {
        Log.d(TAG, "OnDownloadSuccess() BEGIN")

        // Rebinding hides the progress view of any row whose cached status is no longer 1.
        notifyDataSetChanged()

        // error is the download status code; other failures are told by the download queue itself
        if (error == "1003")
            MAToast.makeText(context, context.getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG)

        Log.d(TAG, "OnDownloadSuccess() END")
    }

    override fun OnDownloadCancel() {
    }

    override fun onFileOpened() {
    }

    override fun OnDownloadSuccess() {
        Log.d(TAG, "OnDownloadSuccess() BEGIN")

        notifyDataSetChanged()

        Log.d(TAG, "OnDownloadSuccess() END")
    }

    /**
     * Marks the cached MFile for the transaction's VaultModel as downloading (status 1) and stores
     * the view id and the task, which onBindViewHolder uses to show and attach the progress view.
     */
    override fun onDownloadStarted(obj: Any?, view: Any?) {
        Log.d("", "onDownloadStarted() BEGIN")

        val task = obj as ThreadTask
        val model: ThreadModel = task.threadModel
        val file = DocsCache.masterDocsList[(model.transaction.extraInfo as VaultModel).id] as MFile
        file.fileDownloadStatus = 1
        file.viewId = view as Int


        file.task = task


        notifyDataSetChanged()
        Log.d(TAG, "onDownloadStarted() END")

    }

    override fun onFileHandled(objMFile: Any?, status: String?) {
        // A null or empty status becomes -1, the no-download value; any other text is parsed as an
        // integer, so "1" keeps the row showing progress.
        val fileStatus = status?.let {
            if (it.isNotEmpty()) {
                Integer.parseInt(it)
            } else {
                -1
            }
        } ?: -1
        // A null file leaves the cache and the list untouched.
        objMFile?.let {
            val file: MFile = it as MFile
            file.fileDownloadStatus = fileStatus
            notifyDataSetChanged()
        }
    }


    /**
     * Rebinds every row, not only the old and new positions, so that the previously active arrow
     * is reset.
     */
    fun setSelectedPosition(pos: Int) {
        selectedPos = pos
        notifyDataSetChanged()
    }
}
