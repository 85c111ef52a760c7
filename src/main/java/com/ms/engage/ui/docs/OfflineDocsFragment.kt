/*
 * Shows the documents saved for offline use, taking them from DocsCache.downloadDocuments rather
 * than from the server. When that list is still empty and no load has been started, setListData
 * shows the large progress view and starts a background load. The load holds Cache.lock, reads the
 * database into the document caches and then posts a message to the parent activity's handler. The
 * inherited isReqSend flag is shared by sendRequest and setListData, so only one automatic load is
 * started.
 */
package com.ms.engage.ui.docs

import android.database.sqlite.SQLiteDatabase
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.storage.AdvancedDocumentsTable
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.SavedDocsTables
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

class OfflineDocsFragment : BaseDocsFragment() {
    init {
        // Set during construction, so the flag is already in place before any lifecycle callback
        // runs.
        setSavedDocsList(true)
    }

    // Loads the saved documents from the database on a background thread and notifies the parent activity
    private fun getUploadFolderId() {
        object : Thread() {
            override fun run() {
                Log.d(TAG, "loadDocsFromDB() : BEGIN")
                // Holding Cache.lock keeps this load from interleaving with other code that
                // synchronizes on the same lock.
                synchronized(Cache.lock) {
                    var mDb: SQLiteDatabase? = null
                    try {
                        try {
                            mDb = DBManager(parentActivity).readableDatabase
                            // The master document cache is filled only the first time; later
                            // refreshes reload only the saved-docs table.
                            if (DocsCache.masterDocsList.isEmpty()) {
                                DocsCache.getInstance().init()
                                AdvancedDocumentsTable.loadToCache(mDb)
                            }
                            SavedDocsTables.loadToCache(mDb)
                            // The message carries what = 1 and arg1 = arg2 = -187; it is the only
                            // signal the activity gets that loading finished.
                            val msg: Message = parentActivity.mHandler.obtainMessage(1, -187, -187)
                            parentActivity.mHandler.sendMessage(msg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } finally {
                        // Runs whether or not loading threw, so the readable database is closed on
                        // every path.
                        mDb?.close()
                    }
                }
            }
        }.start()
        Log.d(TAG, "loadDocsFromDB() : END")
    }

    override fun onRefresh() {
        getUploadFolderId()
    }

    /**
     * Left empty because the whole saved list is read from the database in one load.
     */
    override fun onLoadMore() {
    }

    override fun onResume() {
        super.onResume()
        // requireView() would throw if the fragment has no view yet.
        if (view == null) return
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
    }

    /**
     * Sets the offline image and a message built from str_file_empty__msg filled with the
     * presence_offline string; isFromResponse does not change the result.
     */
    override fun updateEmptyViewText(isFromResponse: Boolean) {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.offline_file_empty)
        val offlineEmptyTextView = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        offlineEmptyTextView.hide()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = String.format(getString(R.string.str_file_empty__msg), getString(R.string.presence_offline))
    }

    override fun sendRequest() {
        if (view == null) return
        isReqSend = true
        getUploadFolderId()
    }

    override fun setListData(showList: Boolean) {
        if (view != null)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        docsList.clear()
        val tempList = DocsCache.downloadDocuments
        // For example, on the first call with an empty cache and isReqSend false, the progress
        // view is shown and a load starts. A later call that still finds the list empty sees
        // isReqSend true, hides the progress view and builds an empty list, so the empty view
        // appears.
        if (tempList.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            isReqSend = true
            getUploadFolderId()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            docsList.addAll(tempList)
            buildListView()
        }
    }

    companion object {

        const val TAG = "OfflineDocsFragment"

        var instanceObject: OfflineDocsFragment? = null

        /**
         * Each read builds a new fragment and overwrites instanceObject with it.
         */
        val instance: OfflineDocsFragment
            get() {
                instanceObject = OfflineDocsFragment()
                return instanceObject as OfflineDocsFragment
            }
    }
}
