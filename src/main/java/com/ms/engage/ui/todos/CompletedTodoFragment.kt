package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class CompletedTodoFragment : BaseTodoFragment() {
    override fun onLoadMore() {}
    override fun setListData(showList: Boolean) {
        // The swipe spinner is reset only while the fragment has a view.
        if(view!=null){
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false
        }
        teamData.clear()
        val completedTodoList = ToDosCache.getCompletedTodoList()
        // The cached list is only shown once a request has been sent
        if ((completedTodoList.isNotEmpty() || isReqSend) && isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.clear()
            teamData.addAll(completedTodoList)
            buildListView()
        }else{
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun sendRequest() {
        isReqSend = true
        // isHardRefresh comes from the base fragment and is passed unchanged into the
        // completed-list request.
        RequestUtility.getCompletedTodoList(isHardRefresh, parentActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun updateEmptyViewText() {
        val tvEmpty = requireView().findViewById<TextView>(R.id.emptyView)
        // The format's placeholder receives the completed label and the configured singular to-do
        // name joined by one space.
        tvEmpty.text = String.format(getString(R.string.str_format_no_available),
                getString(R.string.completed) + " " + ConfigurationCache.ToDoSingularName)
    }

    companion object {
        const val TAG = "AllPostFragment"
        var instanceObj: CompletedTodoFragment? = null

        /**
         * Each read creates a fresh fragment and overwrites instanceObj, so instanceObj refers to
         * the most recently created one.
         */
        val instance: CompletedTodoFragment
            get() {
                instanceObj = CompletedTodoFragment()
                return instanceObj!!
            }

    }
}
