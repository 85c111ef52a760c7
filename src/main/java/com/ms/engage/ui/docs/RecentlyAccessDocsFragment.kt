/*
 * Shows the recently accessed docs, kept in DocsCache under the fixed id "RECENT". setListData
 * reads that cached folder: if it has no files and no request is pending, it shows the progress
 * view and calls sendRequest, otherwise it fills docsList and rebuilds the list. isReqSend stops
 * an empty result from starting request after request. updateEmptyViewText picks the empty-state
 * image and text by search mode and by whether a server response has arrived. The companion keeps
 * the instance created last.
 */
package com.ms.engage.ui.docs

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MFolder
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class RecentlyAccessDocsFragment : BaseDocsFragment() {
    /**
     * Adds a placeholder folder only once, so setListData finds a cached folder even before the
     * first response.
     */
    init {
        docID = "RECENT"
        baseDocID = docID
        if (DocsCache.masterDocsList.get(docID) == null) {
            DocsCache.masterDocsList.put(docID, MFolder(docID, "RECENT", "true"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns without a request once the view is gone; otherwise it marks a request as pending
     * before sending it for docID.
     */
    override fun sendRequest() {
        if (view == null)
            return

        isReqSend = true
        RequestUtility.sendNewDocsDetails(parentActivity, docID, requireContext(), 1)

    }

    /**
     * Hides the empty-state image and clears its text line.
     */
    override fun setEmptyViewText() {

        val offlineImg = (requireView().findViewById(R.id.offline_empty_img_view) as ImageView)
        offlineImg.hide()
        val emptyTxt = requireView().findViewById(R.id.offline_empty_text_view2) as TextView
        emptyTxt.text = ""
    }

    /**
     * Stops the refresh spinner, then rebuilds docsList from the cache. Example: no files and
     * isReqSend false, so the progress view shows and a request goes out. If the response still
     * has no files, isReqSend stays true, so the next call takes the else branch and shows an
     * empty list instead of sending again.
     */
    override fun setListData(showList: Boolean) {
        if (view != null) {
            val swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout
            swipeRefreshLayout.isRefreshing = false
        }
        docsList.clear()
        val filesFolder = DocsCache.masterDocsList.get(docID) as MFolder?
        if (filesFolder != null) {
            val files = filesFolder.files
            if (files.isEmpty() && !isReqSend) {
                view?.findViewById<LinearLayout>(R.id.progressLarge)?.visibility = (View.VISIBLE)
                sendRequest()

            } else {
                view?.findViewById<LinearLayout>(R.id.progressLarge)?.visibility = View.GONE

                docsList.addAll(files)
                buildListView()
                // Cleared only after showing data, so an empty result does not trigger another request.
                if (files.isNotEmpty())
                    isReqSend = false
            }
        }
    }

    /**
     * Attaches the empty-state layout to the list. In search mode the image is hidden, and the
     * text reports a server search until isFromResponse; after that it shows the hint with the
     * trimmed filter text. Outside search mode it shows the recent-files image and message with no
     * title.
     */
    override fun updateEmptyViewText(isFromResponse: Boolean) {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        val emptyTxt: TextView
        val txt: String
        if (isInSearchMode) {
            val offlineImg = (requireView().findViewById(R.id.offline_empty_img_view) as ImageView)
            offlineImg.hide()
            if (!isFromResponse) {
                emptyTxt = requireView().findViewById(R.id.offline_empty_text_view2) as TextView
                txt = String.format(getString(R.string.searching_on_server), "")
            } else {
                emptyTxt = requireView().findViewById(R.id.offline_empty_text_view2) as TextView
                txt = String.format(getString(R.string.str_media_server_search_hint), (requireView().findViewById(R.id.filter_edit_text) as EditText).text.toString().trim())
            }
        } else {
            val offlineImg = (requireView().findViewById(R.id.offline_empty_img_view) as ImageView)
            offlineImg.show()

            offlineImg.setImageResource(R.drawable.recent_file_empty)
            val emptyTitle = requireView().findViewById(R.id.offline_empty_text_view) as TextView
            emptyTitle.hide()
            emptyTxt = requireView().findViewById(R.id.offline_empty_text_view2) as TextView
            txt = String.format(getString(R.string.str_file_empty__msg), getString(R.string.str_recent))
        }
        emptyTxt.text = txt
    }

    companion object {

        const val TAG = "AllPostFragment"

        /**
         * Creates a new fragment and stores it as the current instance.
         */
        val instance: RecentlyAccessDocsFragment
            get() {
                instanceObject = RecentlyAccessDocsFragment()
                return instanceObject as RecentlyAccessDocsFragment
            }

        /**
         * Set by each read of instance and never cleared in this class.
         */
        var instanceObject: RecentlyAccessDocsFragment? = null
    }
}
