package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class PendingTodoFragment : BaseTodoFragment() {
    override fun onLoadMore() {}
    override fun setListData(showList: Boolean) {
        if(view!=null){
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false
        }
        // Clearing here, before the branch, means the list is already empty while a first request
        // is in flight.
        teamData.clear()
        val pendingTodoList = ToDosCache.getPendingToDosList()
        if (pendingTodoList.isNotEmpty() || isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.addAll(pendingTodoList)
            buildListView()
        }else{
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun sendRequest() {
        isReqSend = true
        // isHardRefresh from the base fragment is forwarded to the pending-list request.
        RequestUtility.getPendingTodoList(isHardRefresh, parentActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun updateEmptyViewText() {
        val tvEmpty = requireView().findViewById<TextView>(R.id.emptyView)
        // The placeholder gets the pending label and the configured singular to-do name, joined by
        // one space.
        tvEmpty.text = String.format(getString(R.string.str_format_no_available),
                getString(R.string.pending) + " " + ConfigurationCache.ToDoSingularName)
    }

    companion object {
        const val TAG = "AllPostFragment"
        var instanceObj: PendingTodoFragment? = null

        /**
         * A new fragment is created on each read and stored in instanceObj, replacing any earlier
         * one.
         */
        val instance: PendingTodoFragment
            get() {
                instanceObj = PendingTodoFragment()
                return instanceObj!!
            }
    }
}
