package com.ms.engage.ui.todos

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import java.util.Vector
import ms.imfusion.comm.ICacheModifiedListener

class ShareWithMeTodoFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Created by the first setListData call that does not start a fetch, and reused after that
	 * through setData.
	 */
	var adapter: ColleaguesRecyclerAdapter? = null
	private val userList = ArrayList<EngageUser>()
	/**
	 * Set by onRefresh and never cleared in this class, so setListData starts at most one
	 * automatic fetch per fragment instance.
	 */
	var isReqSend = false

	fun setListData() {
		userList.clear()
		userList.addAll(ToDosCache.shareUser)
		val mSwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
		mSwipeRefreshLayout.isRefreshing = false
		// With an empty cache and neither flag set, the large progress shows and a fetch starts.
		// Once either flag is set, an empty list falls through to the adapter and the empty view
		// is shown.
		if (userList.isEmpty() && !ToDosCache.isShareUserReqSend && !isReqSend) {
			requireView().findViewById<View>(R.id.progressLarge).visibility = View.VISIBLE
			onRefresh()
		} else {
			requireView().findViewById<View>(R.id.progressLarge).visibility = View.GONE
			if (adapter == null) {
				// Gets a Vector copy, so a later clear or addAll on userList leaves the adapter's
				// data alone until setData is called.
				adapter = ColleaguesRecyclerAdapter(activity, context, R.layout.colleague_item_basic,
						Vector(userList), false)
				adapter!!.setFooter(false)
				adapter!!.setItemClick(this)
				adapter!!.isShowRightArrow(true)
				val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.userlist)
				recyclerView.adapter = adapter
			} else {
				adapter!!.setData(Vector(userList))
				adapter!!.setFooter(false)
				adapter!!.notifyDataSetChanged()
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.share_with_me_todo_fragment, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		// Runs after onCreateView, so requireView is valid for the swipe colours, the divider, the
		// empty view and the refresh listener set here.
		super.onActivityCreated(savedInstanceState)
		UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout),
				context)
		UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.userlist), R.id.emptyView,
				activity, null)
		(requireView().findViewById<View>(R.id.userlist) as EmptyRecyclerView).setEmptyView(requireView().findViewById(
				R.id.emptyView))
		(requireView().findViewById<View>(R.id.empty_txt) as TextView).setText(R.string.share_todo_empty_txt)
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
		MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))
	}

	override fun onClick(view: View?) {
		// The row position comes from the clicked view's tag, cast to Int, and is used as an index
		// into userList.
		if (view!!.id == R.id.colleague_container) {
			val position = view.tag as Int
			val intent = Intent(context, ToDoListActivity::class.java)
			intent.putExtra("userID", userList[position].id)
			// another sharer than the one opened last: the lists kept of that one go
			if (ToDosCache.selectedUserId != userList[position].id) {
				ToDosCache.pendingToDosOther.clear()
				ToDosCache.completedToDosOther.clear()
			}
			ToDosCache.selectedUserId = userList[position].id
			(activity as BaseActivity).isActivityPerformed = true
			startActivity(intent)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	// SWIPE REFRESH
	override fun onRefresh() {
		ToDosCache.isShareUserReqSend = true
		isReqSend = true
		RequestUtility.getToDoShareUserRequest(activity as ICacheModifiedListener)
	}

	override fun onResume() {
		super.onResume()
		// setListData calls requireView, so it is skipped while the fragment has no view.
		if (view != null) setListData()
	}

	companion object {
		const val TAG = "ShareWithMeTodoFragment"

		var instanceObj: ShareWithMeTodoFragment? = null

		/**
		 * Each call creates a new fragment and replaces the one stored in instanceObj.
		 */
		fun getInstance(): ShareWithMeTodoFragment {
			instanceObj = ShareWithMeTodoFragment()
			return instanceObj as ShareWithMeTodoFragment
		}
	}
}
