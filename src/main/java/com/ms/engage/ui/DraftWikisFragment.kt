/*
 * Lists draft wikis held as the posts of one holder Post, which is stored in Cache.masterPostList
 * under DRAFT_WIKIS_ID and exposed as Cache.draftWikis. init creates that holder if it is missing,
 * so every later read of Cache.draftWikis finds it. sendRequest and onRefresh fetch pages of 20
 * with request type 185. handleUI reacts to the results by redrawing from cache, setting
 * isGotEmpty and fetching again when the list is still empty.
 */
package com.ms.engage.ui

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.wikis.BaseWikiListFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class DraftWikisFragment : BaseWikiListFragment() {

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    override fun updateEmptyView() {
        // The recycler switches to the offline layout whenever it has no items.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler).emptyView = requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.draft_wiki_empty)
        requireView().findViewById<TextView>(R.id.emptyView).text = getString(R.string.str_draft_post_empty_msg)
    }

    override fun handleUI(msg: Message) {

        // 185 is the draft wiki request type; arg2 4 shows the error text as a toast. Every other
        // message redraws the list from cache before the specific handling below.
        if (msg.what == 1 && msg.arg1 == 185) {
            if (msg.arg2 == 4) {
                val pd = msg.obj.toString()
                MAToast.makeText(parentActivity, pd, Toast.LENGTH_SHORT)
                view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
            } else {
                // The first call redraws without fetching. The second runs after isGotEmpty is
                // updated: a counter of 0 stops further requests, while a non-zero counter with an
                // empty list fetches again.
                setListData(true)
                isReqSend = false
                if (msg.obj is Int) {
                    val counter = msg.obj as Int
                    isGotEmpty = counter == 0
                }
                setListData(false)
            }
        } else {
            // Any other message redraws from cache before the base class handles it.
            setListData(true)
            super.handleUI(msg)
        }
    }

    override fun onRefresh() {
        // Refresh always restarts at offset 0 and asks for 20 items.
        RequestUtility.getWikisByIdType(parentActivity, Constants.DRAFT_WIKIS_ID, "", context, 185, 0, 20, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an instance whose init created the holder names it, using the attached context. The
        // reference is then cleared so later attaches skip this.
        createdDraftPost?.name = context.getString(R.string.str_dm_draft_list)
        createdDraftPost = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setListData(showOnlyList: Boolean) {
        wikiList.clear()
        if (Cache.draftWikis != null && Cache.draftWikis.posts.size > 0) wikiList.addAll(Cache.draftWikis.posts)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        if (wikiList.isEmpty() && !showOnlyList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // The auto refresh also needs a network connection, unlike the draft post list.
            if (!Cache.isDraftWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun sendRequest() {
        // Pages from the current count: with 40 cached posts this requests 20 items starting at
        // 40.
        RequestUtility.getWikisByIdType(parentActivity, Constants.DRAFT_WIKIS_ID, "", context, 185, Cache.draftWikis.posts.size, 20, false)
    }

    companion object {
        const val TAG = "DraftWikisFragment"
        var latestInstance: DraftWikisFragment? = null

        fun getInstance(): DraftWikisFragment {
            // Each call builds a new fragment; latestInstance only remembers the most recent one.
            latestInstance = DraftWikisFragment()
            return latestInstance as DraftWikisFragment
        }
    }

    /**
     * This must stay declared above init. Kotlin runs initializers in order, so a later
     * declaration would reset the value set in init to null.
     */
    private var createdDraftPost: Post? = null

    init {
        if (Cache.masterPostList[Constants.DRAFT_WIKIS_ID] == null) {
            val dmPost = Post(Constants.DRAFT_WIKIS_ID)
            createdDraftPost = dmPost
            dmPost.uiParentId = "0"
            dmPost.isExplored = true
            dmPost.type = 5
            Cache.masterPostList[dmPost.id] = dmPost
        }
        // Runs even when the holder already existed, so Cache.draftWikis always points at the
        // entry in masterPostList.
        Cache.draftWikis = Cache.masterPostList[Constants.DRAFT_WIKIS_ID]
    }
}
