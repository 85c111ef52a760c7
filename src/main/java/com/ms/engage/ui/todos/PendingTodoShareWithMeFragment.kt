package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class PendingTodoShareWithMeFragment : BaseTodoFragment() {
    override fun onLoadMore() {}
    override fun setListData(showList: Boolean) {
        if(view!=null){
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false
        }
        teamData.clear()
        // A non-empty cache is shown without any request, so a stale list for the selected user
        // can appear until the cache changes.
        if(ToDosCache.pendingToDosOther.isNotEmpty() || isReqSend){
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.addAll(ToDosCache.pendingToDosOther)
            buildListView()
        }else{
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun sendRequest() {
        isReqSend = true
        RequestUtility.getPendingToDoListOther(parentActivity, ToDosCache.selectedUserId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun updateEmptyViewText() {
        val tvEmpty = requireView().findViewById<TextView>(R.id.emptyView)
        // The placeholder gets the pending label and the configured singular to-do name, separated
        // by a space.
        tvEmpty.text = String.format(getString(R.string.str_format_no_available),
                getString(R.string.pending) + " " + ConfigurationCache.ToDoSingularName)
    }

    companion object {
        const val TAG = "PendingTodoShareWithMeFragment"
        var instanceObj: PendingTodoShareWithMeFragment? = null

        /**
         * Each read builds a new fragment and overwrites instanceObj with it.
         */
        val instance: PendingTodoShareWithMeFragment
            get() {
                instanceObj = PendingTodoShareWithMeFragment()
                return instanceObj!!
            }
    }
}
