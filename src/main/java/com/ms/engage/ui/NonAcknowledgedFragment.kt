/*
 * Lists users who have not acknowledged an alert post, using a recycler view fed from
 * Cache.alertNonAcknowledgedList. onResume calls setListData(false), which copies the cache and
 * sends a request when it is empty. When the response arrives, setListData(true) clears isReqSend
 * and redraws. onLoadMore asks for the next page. isReqSend keeps only one request in flight at a
 * time.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import ms.imfusion.comm.ICacheModifiedListener

class NonAcknowledgedFragment : Fragment(), OnLoadMoreListener {
    var postId: String? = null
    private var adapter: AlertAcknowledgedAdapter? = null

    var userData: ArrayList<ShareUser> = ArrayList()
    private var listener: OnReactionListLoadedListener? = null
    /**
     * Once true, the footer is hidden on later refreshes.
     */
    var isGotZero: Boolean = false
    /**
     * Set when a request is sent and cleared only by setListData(true), so sendRequest and
     * onLoadMore do nothing until a response is handled.
     */
    var isReqSend: Boolean = false

    fun setListData(fromReq: Boolean) {
        // The cache callback can arrive after the view is destroyed, so the method stops early
        // then.
        if (view == null) return
        if (fromReq) isReqSend = false
        userData.clear()
        val data = Cache.alertNonAcknowledgedList
        if (!data.isEmpty()) userData.addAll(data)
        if (userData.isEmpty() && !fromReq) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
            sendRequest()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
            if (adapter == null) {
                adapter = AlertAcknowledgedAdapter(requireContext(), userData, this).also {
                        // The footer starts out shown only when at least 50 users, one full page,
                        // were loaded.
                        it.isFooter = userData.size >= 50
                        val recyclerView: EmptyRecyclerView = requireView().findViewById(R.id.rvUserList)
                        recyclerView.setAdapter(it)
                    }
            } else {
                adapter!!.isFooter = !isGotZero
                adapter!!.notifyDataSetChanged()
            }
            // Reports list index 1 and Cache.nonAckCount to the host activity.
            if (listener != null) listener!!.onReactionListloaded(1, Cache.nonAckCount)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recyclerView: EmptyRecyclerView = requireView().findViewById(R.id.rvUserList)
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(linearLayoutManager)
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(context))
        recyclerView.setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // If the host activity does not implement OnReactionListLoadedListener, the cast throws a
        // ClassCastException.
        listener = activity as OnReactionListLoadedListener?

        val arg = arguments
        postId = arg?.getString("postId")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is dropped so that the next view builds a new one bound to the new recycler
        // view.
        adapter = null
    }

    override fun onLoadMore() {
        if (view == null || isReqSend) return
        // Offset of the next page, one past the items already loaded
        var start = userData.size
        // Worked examples: 50 users gives an offset of 51, 100 gives 101, and 120 gives 122,
        // because the extra step applies only above 50 when the count is not a multiple of 50.
        if (userData.size > 50 && userData.size % 50 > 0) start += 1
        start += 1
        RequestUtility.getAckList(requireActivity() as ICacheModifiedListener, postId, "non_acked", start)
        isReqSend = true
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    fun sendRequest() {
        if (isVisible && !isReqSend) {
            // This first request uses the current count as its offset, with no adjustment.
            RequestUtility.getAckList(requireActivity() as ICacheModifiedListener, postId, "non_acked", userData.size)
            isReqSend = true
        }
    }

    companion object {
        const val TAG: String = "NonAcknowledgedFragment"
    }
}
