/*
 * Shows the users who upvoted an answer or a review, read from Cache.upvoteList. Arguments choose
 * the mode: isAnswer decides which id is sent and which empty message appears. onResume copies the
 * cache; if the cache is empty and no response is being handled, it shows the progress bar and
 * requests the first page. setListData(true) clears the pending flag and displays whatever the
 * cache then holds. After each display, the host activity, acting as OnReactionListLoadedListener,
 * is told the loaded count.
 */
package com.ms.engage.ui.learns.fragments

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
import com.ms.engage.ui.OnReactionListLoadedListener
import com.ms.engage.ui.learns.adapters.UpvoteDownvoteAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import ms.imfusion.comm.ICacheModifiedListener

class UpvoteFragment : Fragment() {

    var isReqSend = false
    var userData: ArrayList<ShareUser> = ArrayList()
    private var reactionListener: OnReactionListLoadedListener? = null
    private var userAdapter: UpvoteDownvoteAdapter? = null
    private var answerId: String? = null
    private var reviewId: String? = null
    private var isAnswer: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvUserList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(SimpleDividerItemDecoration(context))

        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // A host that does not implement the interface throws here, while a null activity leaves
        // the listener null.
        reactionListener = activity as OnReactionListLoadedListener?

        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progressBar))

        // Each id is read only when present; a missing one stays null and is passed to the request
        // as null.
        if (arguments?.containsKey("answerID") == true) {
            answerId = requireArguments().getString("answerID")
        }
        if (arguments?.containsKey("reviewID") == true) {
            reviewId = requireArguments().getString("reviewID")
        }
        // If isAnswer or the arguments are absent, the fragment stays in review mode.
        arguments?.let { isAnswer = it.getBoolean("isAnswer") }
        if (isAnswer) {
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = (getString(R.string.str_answer_not_upvoted))
        } else {
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = (getString(R.string.str_review_not_upvoted))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        userAdapter = null
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    fun sendRequest() {
        // Requests page 1 with offset userData.size. When called from setListData the list is
        // empty here, so the offset is 0.
        if (!isReqSend) {
            if (isAnswer) {
                // The host must implement ICacheModifiedListener, or this cast throws.
                RequestUtility.getAnswerVoteList(activity as ICacheModifiedListener, answerId, 1, userData.size)
            } else {
                RequestUtility.getReviewVoteList(activity as ICacheModifiedListener, reviewId, 1, userData.size)
            }
            isReqSend = true
        }
    }

    fun setListData(fromReq: Boolean) {
        if (fromReq)
            isReqSend = false
        if (view != null) {
            userData.clear()
            // The list is rebuilt from the cache each time rather than appended to, so a repeated
            // call shows the same rows.
            if (Cache.upvoteList.isNotEmpty()) userData.addAll(Cache.upvoteList)
            // Not requesting again after a response keeps an empty cache from looping; the empty
            // text appears instead.
            if (userData.isEmpty() && !fromReq) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (userAdapter == null) {
                    userAdapter = UpvoteDownvoteAdapter(context!!, userData)
                    requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter = userAdapter
                } else {
                    userAdapter!!.notifyDataSetChanged()
                }
                // Reports 0 and the row count to the host on every display, including an empty
                // one.
                reactionListener?.onReactionListloaded(0, userData.size)
            }
        }
    }

    companion object {
        const val TAG = "ReviewUpvoteFragment"
    }
}
