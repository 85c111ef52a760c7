/*
 * Lists the users who acknowledged a post, using the shared Cache.alertAcknowledgedList shown in a
 * RecyclerView with an empty-text view. onActivityCreated reads the post id, and onResume calls
 * setListData(false), which starts a request if the list is empty. Requests go through
 * RequestUtility.getAckList with the host activity as the cache listener. isReqSend blocks new
 * requests until setListData(true) reports a response.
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
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import ms.imfusion.comm.ICacheModifiedListener

class AcknowledgedFragment : Fragment(), OnLoadMoreListener {
    private var adapter: AlertAcknowledgedAdapter? = null
    /**
     * True from sending a request until setListData(true) clears it; it blocks both sendRequest
     * and onLoadMore.
     */
    var isReqSend: Boolean = false
    var ackType: String? = null
    var postId: String? = null
    /**
     * When true, a refresh through the existing adapter hides the load-more footer.
     */
    var isGotZero: Boolean = false
    /**
     * The adapter holds this same list, which is cleared and refilled in place, so
     * notifyDataSetChanged picks up the new contents.
     */
    var userData: ArrayList<ShareUser> = ArrayList()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireView().findViewById<View?>(R.id.rvUserList) as RecyclerView).setLayoutManager(
            LinearLayoutManager(
                context
            )
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList)
            .addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList)
            .setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        val listener: OnReactionListLoadedListener? =
            getActivity() as OnReactionListLoadedListener?
        val args = getArguments()
        // Stays null when the fragment was created without arguments.
        postId = args?.getString("postId")
    } // ends method

    fun setListData(fromRequest: Boolean) {
        if (getView() == null) {
            return
        }
        if (fromRequest) {
            isReqSend = false
        }

        (this).userData.clear()
        var alertAckList = Cache.alertAcknowledgedList
        if (!alertAckList.isEmpty()) {
            (this).userData.addAll(alertAckList)
        }
        // An empty result from a request skips the refetch, hides the spinner, and leaves the
        // empty view showing.
        if ((this).userData.isEmpty() && !fromRequest) {
            (requireView().findViewById<View?>(R.id.progressBar) as ProgressBar).visibility =
                View.VISIBLE
            sendRequest()
        } else {
            (requireView().findViewById<View?>(R.id.progressBar) as ProgressBar).visibility =
                View.GONE
            if (adapter == null) {
                adapter = AlertAcknowledgedAdapter(requireContext(), (this).userData, this)
                // The first footer shows only when 50 or more users arrived, meaning a full page
                // may have more behind it.
                adapter!!.isFooter = (this).userData.size >= 50
                (requireView().findViewById<View?>(R.id.rvUserList) as RecyclerView).setAdapter(
                    adapter
                )
            } else {
                adapter!!.isFooter = !isGotZero
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view so the next setListData builds a new adapter bound to the new
        // RecyclerView.
        adapter = null
    } // ends method

    override fun onLoadMore() {
        if (getView() == null || isReqSend) {
            return
        }
        // For 120 users: 120 > 50 and 120 % 50 = 20 > 0 gives 121, then 122. For 100 users: 100 %
        // 50 = 0 gives 101. For 50 users the size is not above 50, so 51.
        var curPage: Int = (this).userData.size
        if ((this).userData.size > 50) {
            if ((this).userData.size % 50 > 0) {
                curPage += 1
            }
        }
        curPage += 1
        (RequestUtility.getAckList(
            getActivity() as ICacheModifiedListener,
            postId,
            "ack",
            curPage
        ))
        isReqSend = true
    } // ends method

    override fun onResume() {
        super.onResume()
        setListData(false)
    } // ends method

    fun sendRequest() {
        // Nothing is sent while the fragment is not visible, for example before it is shown.
        if (!isVisible || isReqSend) {
            return
        }
        (RequestUtility.getAckList(
            getActivity() as ICacheModifiedListener,
            postId,
            "ack",
            (this).userData.size
        ))
        isReqSend = true
    } // ends method

    companion object {
        const val TAG: String = "AcknowledgedFragment"
    }
} // ends class
