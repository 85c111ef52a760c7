/*
 * Fills a search list from whichever FeedsCache collection matches the hosting activity's type,
 * then builds the list and hides the recent view. setDataList tests the activity types in a fixed
 * order, and any unmatched activity gets the greeting list. getInstance hands out a single shared
 * fragment.
 */
package com.ms.engage.ui.feed.search

import android.view.View
import android.widget.LinearLayout

import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.DirectMessagesListView
import com.ms.engage.ui.feed.BaseFeedListActivity
import com.ms.engage.ui.feed.greeting.GreetingActivity
import com.ms.engage.ui.feed.questions.QuestionsActivity
import com.ms.engage.ui.feed.recognition.RecognitionListView
import com.ms.engage.utils.hide

import java.util.Collections

class SearchCommonFragment : SearchFeedsFragment() {

    companion object {
        const val TAG = "SearchCommonFragment"

        @JvmStatic
        fun getInstance(): SearchCommonFragment {
            return instance
        }

        /**
         * Created once with the companion, so getInstance returns the same object on every call.
         */
        private val instance = SearchCommonFragment()
    }

    override fun getParentActivity() {
        // Types are tested in this order, and any other activity falls through to the
        // GreetingActivity cast.
        if (activity is BaseFeedListActivity) activity as BaseFeedListActivity else if (activity is QuestionsActivity) activity as QuestionsActivity else if (activity is RecognitionListView) activity as RecognitionListView else if (activity is DirectMessagesListView) activity as DirectMessagesListView else activity as GreetingActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setDataList(fromReq: Boolean) {
        // Cleared first so each call rebuilds from the cache without duplicates.
        dataList.clear()
        if (activity is BaseFeedListActivity) {
            val mList = FeedsCache.getMasterFeedsList().values
            for (mFeed in mList) {
                // Direct messages are dropped from the master feed list.
                if (mFeed is DirectMessage) continue
                else {
                    dataList.add(mFeed)
                }
            }
            // Only this branch sorts, using FeedsCache's comparer; the other branches keep cache
            // order.
            Collections.sort(dataList, FeedsCache.getInstance().FeedListComparer())
        } else if (activity is QuestionsActivity) {
            if (FeedsCache.allQuestions.size > 0) dataList.addAll(FeedsCache.allQuestions)
        } else if (activity is RecognitionListView) {
            if (FeedsCache.recognitionFeedList.size > 0) dataList.addAll(FeedsCache.recognitionFeedList)
        } else if (activity is DirectMessagesListView) {
            if (FeedsCache.directMessagesList.size > 0) dataList.addAll(FeedsCache.directMessagesList)
        } else {
            if (FeedsCache.allGreetring.size > 0) dataList.addAll(FeedsCache.allGreetring)
        }
        buildList()
        // The recent view is hidden after every rebuild; the cast assumes it is a LinearLayout.
        hide(requireView().findViewById<View>(R.id.recentView) as LinearLayout)
    }

}
