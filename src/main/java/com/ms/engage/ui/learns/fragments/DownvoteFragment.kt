/*
 * Lists the users who downvoted an answer or a review, taken from the shared Cache.downvoteList.
 * The isAnswer argument picks the source: answerID and the answer vote request, or else reviewID
 * and the review vote request. It also picks the empty-state text. onResume calls
 * setListData(false), which renders cached users or, when there are none, shows the progress bar
 * and sends one request. A later setListData(true) clears the in-flight flag and renders whatever
 * is cached; each render reports the user count to the activity.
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

class DownvoteFragment : Fragment() {
    companion object {
        const val TAG = "ReviewDownvoteFragment"
    }

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place.
     */
    var userData = arrayListOf<ShareUser>()
    private var adapter: UpvoteDownvoteAdapter? = null
    /**
     * Blocks repeat requests until setListData(true) resets it.
     */
    var isReqSend = false
    private var answerId: String? = null
    private var isAnswer = false
    private var reviewId: String? = null
    private var reactionListener: OnReactionListLoadedListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).layoutManager =
                LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(
                SimpleDividerItemDecoration(context)
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList)
                .setEmptyView(requireView().findViewById<TextView>(R.id.tvEmptyText))
        // The nullable cast yields null for a missing activity but throws if the activity does not
        // implement OnReactionListLoadedListener.
        reactionListener = activity as OnReactionListLoadedListener?
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progressBar))

        if (arguments != null) {
            if (requireArguments().containsKey("answerID")) {
                answerId = requireArguments().getString("answerID")
            }
            if (requireArguments().containsKey("reviewID")) {
                reviewId = requireArguments().getString("reviewID")
            }
            // Defaults to false when the key is absent, so a missing flag selects the review
            // request and the review empty text.
            isAnswer = requireArguments().getBoolean("isAnswer")
        }
        requireView().findViewById<TextView>(R.id.tvEmptyText).text = if (isAnswer) {
            getString(R.string.str_answer_not_downvoted)
        } else {
            getString(R.string.str_review_not_downvoted)
        }
    }

    fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isReqSend = false
        }
        view?.let {
            userData.clear()
            // Read without any answer or review id, so it holds whatever the cache last stored.
            val downvoteList = Cache.downvoteList
            if (downvoteList.isNotEmpty()) {
                userData.addAll(downvoteList)
            }
            // Example: on the first resume with an empty cache, this shows progress and sends a
            // request. If the reply leaves the cache empty, setListData(true) hides progress and
            // the empty text shows.
            if (userData.isEmpty() && !fromReq) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                sendRequest()
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                if (adapter == null) {
                    adapter = UpvoteDownvoteAdapter(context!!, userData)
                    requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter =
                            adapter
                } else {
                    adapter!!.notifyDataSetChanged()
                }
                // Sent after every render, including a count of 0 once a request finds nothing.
                reactionListener?.onReactionListloaded(1, userData.size)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter here makes the next setListData build a new one for the recreated
        // RecyclerView.
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    /**
     * When called from setListData, userData is empty, so both requests are passed 0 and 0.
     */
    fun sendRequest() {
        if (!isReqSend) {
            if (isAnswer) {
                RequestUtility.getAnswerVoteList(
                        activity as ICacheModifiedListener, answerId, 0, userData.size
                )
            } else {
                RequestUtility.getReviewVoteList(
                        activity as ICacheModifiedListener, reviewId, 0, userData.size
                )
            }
            isReqSend = true
        }
    }
}
