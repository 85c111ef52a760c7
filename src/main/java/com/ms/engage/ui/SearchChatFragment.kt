/*
 * Searches chat conversations inside MAChatListView by switching one RecyclerView between two
 * adapters. While the header query is empty it shows a RecentSearchAdapter; otherwise it shows a
 * SearchChatAdapter that filters the conversations. parentActivity is lateinit and assigned in
 * onActivityCreated, so every list method depends on that having run. chatList is filled with
 * pinned conversations followed by active ones, and doFilter recreates the search adapter whenever
 * the recent-search adapter is attached.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

import ms.imfusion.collection.MModelVector
import ms.imfusion.model.MConversation

class SearchChatFragment : Fragment() {
    lateinit var parentActivity: MAChatListView
    var searchChatAdapter: SearchChatAdapter? = null
    var chatList: MModelVector<MConversation> = MModelVector()

    /**
     * Reloads the chat list from the conversation cache.
     */
    fun setDataList() {
        chatList.clear()
        buildListView()
    }

    /**
     * Fills the chat list from the pinned and active conversations and sets or refreshes the adapter.
     */
    fun buildListView() {

        // This appends without clearing, so callers clear chatList first, as setDataList does; if
        // both cache lists are empty, chatList stays empty.
        if (MAConversationCache.pinnedConvList.size > 0 || MAConversationCache.activeConvList.size > 0) {
            chatList.addAll(MAConversationCache.pinnedConvList)
            chatList.addAll(MAConversationCache.activeConvList)
        }
        // The adapter is created and attached only once; later calls hand it the refilled list and
        // notify a full data change.
        if (searchChatAdapter == null) {
            searchChatAdapter = SearchChatAdapter(parentActivity, chatList, parentActivity)
            val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList)
            recyclerView.setAdapter(searchChatAdapter)
        } else {
            searchChatAdapter!!.setData(chatList)
            searchChatAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Each call attaches a new RecentSearchAdapter in place of whatever is showing, leaving
     * searchChatAdapter unchanged.
     */
    fun attachRecent() {
        val aView = requireView().findViewById<View>(R.id.progressBar)
        aView.hide()
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList)
        val adapter = RecentSearchAdapter(requireContext(), parentActivity)
        recyclerView.setAdapter(adapter)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the fragment is hosted by any activity other than MAChatListView.
        parentActivity = activity as MAChatListView
        requireView().findViewById<RecyclerView>(R.id.searchChatList).layoutManager = LinearLayoutManager(parentActivity)
        val emptyView = requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout)
        requireView().findViewById<EmptyRecyclerView>(R.id.searchChatList).setEmptyView(emptyView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1001 only redraws the current results; the conversation list is not
        // reloaded.
        if (requestCode == 1001) {
            if (searchChatAdapter != null)
                searchChatAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_chat_fragment, container, false)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // An empty header query brings the recent searches back; a non-empty query leaves the
        // current results in place.
        val s = parentActivity.headerBar.searchQuery()
        if (s.isEmpty()) {
            attachRecent()
        }
    }

    fun doFilter(searchQuery: String) {

        if (searchQuery.isNotEmpty()) {

            // When recent searches are showing, the old search adapter is dropped so that
            // buildListView creates and attaches a fresh one from the reloaded conversations.
            if (requireView().findViewById<RecyclerView>(R.id.searchChatList).adapter != null
                && requireView().findViewById<RecyclerView>(R.id.searchChatList).adapter is RecentSearchAdapter) {

                searchChatAdapter = null
                setDataList()
            }

            searchChatAdapter!!.getFilter()!!.filter(searchQuery)
        } else {
            attachRecent()
        }
    }

    companion object {
        const val TAG = "SearchChatFragment"

        var instanceObj: SearchChatFragment? = null

        /**
         * Each call builds a new fragment and overwrites instanceObj, so earlier instances are not
         * reused.
         */
        fun getInstance(): SearchChatFragment {
            instanceObj = SearchChatFragment()
            return instanceObj as SearchChatFragment
        }
    }
}
