/*
 * Shows the review history of one post in a list that can be pulled to refresh. When the host
 * activity is created, it reads the post id and a share-screen flag from the arguments. It then
 * wires pull-to-refresh and the empty view, shows a progress bar and asks RequestUtility for the
 * history. The results arrive through setData, which stops refreshing, hides the progress bar and
 * shows the list. Pull-to-refresh repeats the same request.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.model.PostReviewHistory
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class ReviewPostHistoryFragment : Fragment() {

    var postID:String = ""
    var fromShareScreen:Boolean = false

    companion object{
        const val TAG = "ReviewPostHistoryFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.post_review_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireArguments throws if no bundle was set, while missing keys fall back to an empty
        // id and false.
        postID = requireArguments().getString("postID", "")
        fromShareScreen = requireArguments().getBoolean("fromShareScreen", false)

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPostHistory),requireContext())
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPostHistory).setOnRefreshListener { this.loadPostReviewHistory() }
        requireView().findViewById<EmptyRecyclerView>(R.id.list).setLayoutManager(LinearLayoutManager(requireContext()))
        requireView().findViewById<EmptyRecyclerView>(R.id.list).setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))

        show(requireView().findViewById<RelativeLayout>(R.id.progressBar))
        loadPostReviewHistory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun loadPostReviewHistory(){
        // An empty id is sent as "-1", and once replaced, later refreshes also send "-1".
        if(postID == ""){
            postID = "-1"
        }

        // The host must be ShareScreen when the flag is set and NewReaderPostDetailActivity
        // otherwise, or the cast throws.
        if(fromShareScreen) {
            RequestUtility.getPostReviewHistory(
                activity as ShareScreen,
                postID
            )
        } else {
            RequestUtility.getPostReviewHistory(
                activity as NewReaderPostDetailActivity,
                postID
            )
        }
    }
    fun setData(listData: ArrayList<PostReviewHistory>)
    {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutPostHistory).setRefreshing(false)
        hide(requireView().findViewById<RelativeLayout>(R.id.progressBar))
        // Each call installs a fresh adapter in place of the old one, and requireView throws if
        // the view is already gone.
        requireView().findViewById<EmptyRecyclerView>(R.id.list).adapter = PostReviewHistoryAdapter(requireContext(), listData)
    }
}
