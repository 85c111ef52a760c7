/*
 * Shows the pinned documents, using "PINNED" as both the current and the base folder id. On
 * construction it makes sure masterDocsList has an MFolder under that key. setListData turns that
 * folder's folders and files into docsList. If the list is empty and no request is pending or
 * already known to be empty, it shows the progress view and calls sendRequest. The empty-view text
 * depends on search mode and on whether a server response has arrived.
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

class PinnedDocsFragment : BaseDocsFragment() {

    init {
        docID = "PINNED"
        baseDocID = "PINNED"
        // The placeholder is added only once, so the cast in setListData finds an entry for
        // "PINNED" even before any server data.
        if (DocsCache.masterDocsList["PINNED"] == null) {
            DocsCache.masterDocsList["PINNED"] = MFolder("PINNED", docID, "true")
        }
    }

    override fun sendRequest() {
        if (view == null) return
        isReqSend = true
        // The base "PINNED" id and "SHARED" in any case use the new-docs request; any other docID
        // gets a folder request.
        if (docID == baseDocID || docID.equals("SHARED", ignoreCase = true))
            RequestUtility.sendNewDocsDetails(parentActivity, docID, requireContext(), 1)
        else
            RequestUtility.sendFolderDocRequest(docID, parentActivity, context, 1)
    }

    override fun setListData(showList: Boolean) {
        if (view != null)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        docsList.clear()
        // The cast throws if no entry exists for docID; init guarantees one only for "PINNED".
        val folder = DocsCache.masterDocsList[this.docID] as MFolder
        setDocsForList(folder.folders, folder.files)
        // docsList is refreshed even without a view, but nothing that touches the view runs.
        if (view == null) return
        // isGotEmpty also blocks a request, so an empty pinned folder shows the empty view instead
        // of requesting again.
        if (docsList.isEmpty() && !isReqSend && !isGotEmpty) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
            // Cleared so that a later empty list can trigger a new request.
            isReqSend = false
        }
    }

    /**
     * Hides the image and blanks the secondary message.
     */
    override fun setEmptyViewText() {
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).hide()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = ""
    }

    override fun updateEmptyViewText(isFromResponse: Boolean) {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        val textView: TextView
        val noRecordsFound: String
        // Before a response, searching_on_server is filled with an empty string. After one, the
        // hint gets the trimmed filter text; for example, "  report " becomes "report".
        if (isInSearchMode) {
            requireView().findViewById<ImageView>(R.id.offline_empty_img_view).hide()
            if (!isFromResponse) {
                textView = requireView().findViewById(R.id.offline_empty_text_view2)
                noRecordsFound = String.format(getString(R.string.searching_on_server), "")
            } else {
                textView = requireView().findViewById(R.id.offline_empty_text_view2)
                noRecordsFound = String.format(getString(R.string.str_media_server_search_hint), requireView().findViewById<EditText>(R.id.filter_edit_text).text.toString().trim())
            }
        } else {
            // Shown again because the search branch hides it.
            requireView().findViewById<ImageView>(R.id.offline_empty_img_view).show()
            requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.pinned_file_empty);
            requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide();
            textView = requireView().findViewById(R.id.offline_empty_text_view2)
            noRecordsFound = String.format(getString(R.string.str_file_empty__msg), getString(R.string.str_my_pinned));

        }
        textView.text = noRecordsFound
    }

    companion object {

        const val TAG = "PinnedDocsFragment"

        var instanceObject: PinnedDocsFragment? = null

        /**
         * Each read builds a new fragment, whose init may add the "PINNED" cache entry, and stores
         * it in instanceObject.
         */
        val instance: PinnedDocsFragment
            get() {
                instanceObject = PinnedDocsFragment()
                return instanceObject as PinnedDocsFragment
            }
    }
}
