package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class CompletedTodoShareWithMeFragment : BaseTodoFragment() {
    override fun onLoadMore() {}
    override fun setListData(showList: Boolean) {
        if(view!=null){
            val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipeRefreshLayout.isRefreshing = false
        }
        // A non-empty cache is shown at once, even before any request. An empty one is fetched
        // once, and later empty results are shown as they are.
        if (ToDosCache.completedToDosOther.isNotEmpty() || isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            // teamData is cleared only in this branch, so while a request is pending the previous
            // items stay in the list.
            teamData.clear()
            teamData.addAll(ToDosCache.completedToDosOther)
            buildListView()
        }else{
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        }
    }

    override fun sendRequest() {
        isReqSend = true
        RequestUtility.getCompletedTodoListOther(parentActivity, ToDosCache.selectedUserId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun updateEmptyViewText() {
        val tvEmpty = requireView().findViewById<TextView>(R.id.emptyView)
        // The placeholder gets the completed label and the configured singular to-do name,
        // separated by a space.
        tvEmpty.text = String.format(getString(R.string.str_format_no_available),
                getString(R.string.completed) + " " + ConfigurationCache.ToDoSingularName)
    }

    companion object {
        const val TAG = "CompletedTodoShareWithMeFragment"
        var instanceObj: CompletedTodoShareWithMeFragment? = null

        val instance: CompletedTodoShareWithMeFragment
            get() {
                // Each read replaces instanceObj with a newly built fragment.
                instanceObj = CompletedTodoShareWithMeFragment()
                return instanceObj!!
            }

    }
}
