package com.ms.engage.ui.docs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFile
import com.ms.engage.Cache.MFolder
import com.ms.engage.R
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.DocsListActivity
import com.ms.engage.ui.NewAdvancedDocsRecyclerAdapter
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Vector

/**
 * One tab of the documents screen (recent, pinned, offline, search). The tab fills docsList from
 * DocsCache and asks the server through DocsListView, which hands the answers back with
 * setListData. A tap opens a folder in DocsListActivity or a file in AttachmentDownloadView; a long
 * press offers opening or deleting the item.
 */
abstract class BaseDocsFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /** Folder shown by the tab, and the folder it started from. */
    var docID: String = "0"
    var baseDocID: String = "0"
    /** A request of this tab is on its way. */
    var isReqSend = false
    /** Same flag under the name the search tab uses. */
    var reqSend: Boolean
        get() = isReqSend
        @JvmName("setReqSendFlag") set(value) {
            isReqSend = value
        }
    /** The server answered this tab with nothing, so an empty list asks no more. */
    var isGotEmpty = false
    /** Set while the host's search is filtering the list. */
    var isInSearchMode = false
    val docsList = Vector<AdvancedDocument>()
    var docAdapter: NewAdvancedDocsRecyclerAdapter? = null
    var deleteDialog: Dialog? = null
    lateinit var parentActivity: DocsListView
    private var savedDocsList = false

    abstract fun sendRequest()

    abstract fun setListData(showList: Boolean)

    open fun updateEmptyViewText(isFromResponse: Boolean) {}

    open fun setEmptyViewText() {}

    fun setSavedDocsList(saved: Boolean) {
        savedDocsList = saved
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentActivity = activity as DocsListView
        return inflater.inflate(R.layout.team_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as DocsListView
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, parentActivity)
        val recyclerView = view.findViewById<EmptyRecyclerView>(R.id.teamList)
        UiUtility.setRecyclerDecoration(recyclerView, R.id.offline_empty_list_layout, parentActivity, swipeRefreshLayout)
        setEmptyViewText()
        updateEmptyViewText(false)
    }

    override fun onResume() {
        super.onResume()
        if (view != null && parentActivity.searchQuery.isEmpty())
            setListData(false)
    }

    override fun onRefresh() {
        isGotEmpty = false
        sendRequest()
    }

    /** The recent and pinned tabs show one page; the others page further. */
    override fun onLoadMore() {}

    /** Folders first, then files, as the folder lists them. */
    fun setDocsForList(folders: Vector<MFolder>?, files: Vector<MFile>?) {
        docsList.clear()
        if (folders != null)
            docsList.addAll(folders)
        if (files != null)
            docsList.addAll(files)
    }

    /** Puts the folders of a result list first, by name, ahead of the files. */
    fun sortFolders(list: MutableList<AdvancedDocument>) {
        val folders = list.filter { it.isFolder }.sortedBy { (it.name ?: "").lowercase() }
        val files = list.filter { !it.isFolder }
        list.clear()
        list.addAll(folders)
        list.addAll(files)
    }

    fun buildListView() {
        val root = view ?: return
        val recyclerView = root.findViewById<EmptyRecyclerView>(R.id.teamList)
        root.findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        if (docAdapter == null) {
            docAdapter = NewAdvancedDocsRecyclerAdapter(parentActivity, parentActivity, docsList, true,
                parentActivity.mHandler, this, recyclerView)
            docAdapter!!.setIsSavedDocsList(savedDocsList)
            docAdapter!!.setCurrentDocID(docID)
            docAdapter!!.setFooter(false)
            recyclerView.adapter = docAdapter
        } else {
            docAdapter!!.setData(docsList)
            docAdapter!!.notifyDataSetChanged()
        }
        if (docsList.isEmpty())
            updateEmptyViewText(true)
    }

    private fun itemAt(position: Int): AdvancedDocument? {
        val adapter = docAdapter ?: return null
        if (position < 0 || position >= adapter.itemCount)
            return null
        return adapter.getItemAt(position)
    }

    /** A folder opens in the folder browser, a file in the attachment viewer. */
    fun onItemClick(position: Int) {
        val doc = itemAt(position) ?: return
        val intent: Intent
        if (doc.isFolder) {
            intent = Intent(parentActivity, DocsListActivity::class.java)
            intent.putExtra("intentDocId", doc.id)
        } else {
            intent = Intent(parentActivity, AttachmentDownloadView::class.java)
            intent.putExtra("doc_id", doc.id)
            intent.putExtra("FROM_LINK", true)
        }
        parentActivity.isActivityPerformed = true
        startActivity(intent)
    }

    fun recyclerViewLongListener(position: Int) {
        val doc = itemAt(position) ?: return
        val options = arrayListOf(getString(R.string.str_view))
        val canDelete = !savedDocsList && Utility.canMoveDeleteFolderFile(doc.docRole ?: "", doc.parentDocID)
        if (canDelete)
            options.add(getString(R.string.str_delete))
        AlertDialog.Builder(parentActivity)
            .setTitle(doc.name)
            .setItems(options.toTypedArray()) { _, which ->
                if (which == 0) onItemClick(position) else confirmDelete(doc)
            }
            .show()
    }

    private fun confirmDelete(doc: AdvancedDocument) {
        DocsCache.tempSelection.clear()
        DocsCache.tempSelection[doc.id] = doc
        val message = getString(R.string.delete_alert_are_you_sure_you) + " " +
                if (doc.isFolder) getString(R.string.delete_folder_confirm_txt) else getString(R.string.file).lowercase() + "?"
        val dialog = UiUtility.getDialogBox(parentActivity, null, getString(R.string.str_delete), message)
        dialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener(DeleteConfirmListener(this, doc.isFolder))
        dialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener(DismissDeleteDialogListener(this))
        deleteDialog = dialog
        dialog.show()
    }

    /** An upload into the shown folder finished: redraw from the cache. */
    fun onUploadFileHandled(item: Any?, result: Any?) {
        Log.d(TAG, "onUploadFileHandled() $result")
        synchronized(Cache.lock) {
            val folder = DocsCache.masterDocsList[docID]
            if (folder is MFolder && !savedDocsList)
                setDocsForList(folder.folders, folder.files)
        }
        buildListView()
    }

    protected fun hide(view: View) {
        view.visibility = View.GONE
    }

    protected fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    companion object {
        private const val TAG = "BaseDocsFragment"
    }
}
