/*
 * Base for fragments that show one bucket of tasks as a paged, sortable, searchable list inside
 * TaskListNewScreen. Subclasses supply bucket, sendRequest and updateUI, and sendTaskRequest sends
 * the fetch to the general or the project endpoint depending on projectID. Cache replies come back
 * through cacheModified as messages on mHandler. buildTaskList fills the adapter and sets
 * gotZeroTasks and the footer flag, which onLoadMore and onRefresh then read. The view must exist
 * and parentActivity must be set before buildTaskList or a request runs.
 */
package com.ms.engage.ui

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.communication.PushService
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.lang.ref.WeakReference
import java.util.Vector
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

abstract class BaseTaskFragment : Fragment(), OnRefreshListener, OnClickListener, OnLoadMoreListener, ICacheModifiedListener, IUIHandlerListener {

    /**
     * Set in onCreateView and used as the refresh listener and the request listener; it is null
     * before the view is created, so a request sent earlier throws.
     */
    private var selfReference: WeakReference<BaseTaskFragment>? = null
    var parentActivity: TaskListNewScreen? = null
    private var adapter: TaskNewAdapter? = null
    /**
     * True once the last page has been judged partial; it blocks onLoadMore and hides the footer
     * until onRefresh clears it.
     */
    internal var gotZeroTasks = false
    /**
     * onLoadMore sets this and returns early while it is true; this class does not reset it.
     */
    internal var isRequestSent = false
    private var footerFlag = true
    lateinit var mHandler: MangoUIHandler
    /**
     * Empty means the list is not tied to a project, which changes both the sort and the request
     * endpoint.
     */
    var projectID = ""

    var instance: WeakReference<BaseTaskFragment>?
        get() = selfReference
        set(frag) {
            selfReference = frag
        }

    /**
     * Copies the vector's elements in order into a new list, so the adapter does not hold the
     * cache's Vector itself.
     */
    private fun convertToList(taskVector: Vector<AdvancedTask>): ArrayList<AdvancedTask> {
        val tasks = ArrayList<AdvancedTask>()
        val totalTasks = taskVector.size
        for (i in 0 until totalTasks) {
            tasks.add(taskVector[i])
        }
        return tasks
    }

    fun buildSearchList() {
        buildTaskList(TaskCache.searchTaskList, true)
    }

    /**
     * On the first call this creates the adapter and attaches it to the view, so requireView must
     * succeed; taskList must be non-null and is sorted in place.
     */
    protected fun buildTaskList(taskList: Vector<AdvancedTask>?, isFromSearch: Boolean = false) {
            TaskCache.sortTasksByAction(taskList, parentActivity!!.sortMode, projectID.isNotEmpty())
            if (adapter != null) {
                adapter!!.setData(convertToList(taskList!!))
            } else {
                adapter = TaskNewAdapter(
                    convertToList(taskList!!), this, this, parentActivity!!
                )
                adapter!!.setBucket(bucket)
                adapter!!.setProjectID(projectID)
                val evr: EmptyRecyclerView = this.requireView().findViewById(R.id.taskListView)
                evr.adapter = adapter
            }
            val taskListSize = taskList.size

            parentActivity!!.updateHeaderBarUI(taskListSize)
            // Checked only above one full page; with a limit of 20, 45 tasks give 45 % 20 = 5,
            // which marks the end, while 40 tasks leave more pages possible.
            if (!gotZeroTasks && taskList.size > Constants.TASK_PAGE_LIMIT) {
                gotZeroTasks = taskList.size % Constants.TASK_PAGE_LIMIT != 0
            }
            // The load-more footer shows only for a non-empty list of at least one full page, with
            // more pages possible, outside search.
            footerFlag = (taskList.isNotEmpty() && taskList.size >= Constants.TASK_PAGE_LIMIT
                    && !gotZeroTasks && !isFromSearch)

            val progressloader: ProgressBar? = this.view?.findViewById(R.id.progressloader)
           progressloader?.setVisibility(View.GONE)
            adapter!!.setFooterFlag(footerFlag)
            // An empty list for an existing project the user has not joined makes the activity
            // switch to its join view.
            if (taskList.isEmpty()){
                val project = MATeamsCache.getProject(parentActivity!!.projID)
                if (project != null && !project.isMyGroup) {
                    parentActivity!!.setJointFragment()
                }
            } else {
                // Outside search, a non-empty list hides the activity's container view.
                if (!parentActivity!!.isSearchActive) {
                    val container: View = parentActivity!!.findViewById(R.id.container)
                    if (container.getVisibility() == View.VISIBLE) {
                        parentActivity!!.findViewById<View>(R.id.container)
                            .setVisibility(View.GONE)
                    }
                }
            }
        }

    /**
     * An unhandled response becomes message 1 with the request type as arg1 and 4 for an error or
     * 3 for success as arg2; the response is returned unchanged.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse
        if (!response.isHandled) {
            val msg: Message = if (response.isError) {
                mHandler.obtainMessage(1, transaction.requestType, 4)
            } else {
                mHandler.obtainMessage(1, transaction.requestType, 3)
            }
            mHandler.sendMessage(msg)
        }
        return response
    }

    abstract val bucket:String

    /**
     * Does nothing here; subclasses override it to react to mHandler messages.
     */
    override fun handleUI(message: Message) {

    }

    /**
     * Sets up the list's layout manager, empty label, dividers, swipe-refresh listener and
     * progress colour once the view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val evr: EmptyRecyclerView = this.requireView().findViewById(R.id.taskListView)
        evr.visibility = View.VISIBLE
        val llm = LinearLayoutManager(activity) as RecyclerView.LayoutManager
        evr.layoutManager=llm
        val tasks_empty_label: TextView? = requireView().findViewById(R.id.tasks_empty_label)
        this.requireView().findViewById<EmptyRecyclerView>(R.id.taskListView).setEmptyView(tasks_empty_label)
        this.requireView().findViewById<EmptyRecyclerView>(R.id.taskListView).addItemDecoration(SimpleDividerItemDecoration(requireActivity()))
        parentActivity = activity as TaskListNewScreen?
        val refreshLayout: SwipeRefreshLayout = this.requireView().findViewById(R.id.mSwipeRefreshLayout)
        // Relies on selfReference, which onCreateView set earlier.
        refreshLayout.setOnRefreshListener(selfReference!!.get())
        UiUtility.setSwipeRefreshLayoutColor(this.requireView().findViewById(R.id.mSwipeRefreshLayout), activity)
        val progress: ProgressBar = requireView().findViewById(R.id.progressloader)
        MAThemeUtil.setProgressBarColor(progress)
    }

    /**
     * Reloads only when task details returns OK with refreshRequired set to true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TASK_DETAILS_REQUEST && resultCode == RESULT_OK && data != null && data.extras != null && data.extras!!.containsKey("refreshRequired")) {
            if (data.extras!!.getBoolean("refreshRequired")) {
                onRefresh()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TaskListNewScreen) {
            parentActivity = context
        }
    }

    override fun onClick(v: View) {
        parentActivity!!.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mHandler is lateinit, so a cacheModified call before onCreate would throw.
        mHandler = MangoUIHandler(context, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        selfReference = WeakReference(this)
        return inflater.inflate(R.layout.tasklist_new_layout, container, false) as LinearLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The next page follows from the loaded count by integer division: 45 loaded with a limit of
     * 20 gives page 45 / 20 + 1 = 3.
     */
    override fun onLoadMore() {
        if (isRequestSent || gotZeroTasks) {
            return
        }
        isRequestSent = true
        val currentPage = adapter!!.models.size / Constants.TASK_PAGE_LIMIT + 1
        sendRequest(currentPage, true, Constants.TASK_PAGE_LIMIT)
    }

    /**
     * Reloads from page 1 with at least one page, or with everything already shown: 53 loaded
     * requests 53 records, 5 loaded requests the limit. The adapter must already exist.
     */
    override fun onRefresh() {
        Log.d("TaskCompletedList", "onRefresh :: ")
        gotZeroTasks = false
        adapter!!.setFooterFlag(true)
        val requestSize = if (adapter!!.models.size < Constants.TASK_PAGE_LIMIT) Constants.TASK_PAGE_LIMIT else adapter!!.models.size
        sendRequest(1, true, requestSize)
    }

    override fun onResume() {
        super.onResume()
        updateUI()
        // The feed count listener is registered only while the push service runs.
        if (PushService.isRunning) {
            parentActivity!!.registerFeedCountListener(parentActivity)
        }
    }

    /**
     * Non-empty text filters the adapter with the footer hidden, and empty text restores the list
     * through updateUI; nothing happens before the adapter exists.
     */
    fun searchText(s: CharSequence) {
        if (adapter != null) {
            if (s.isNotEmpty()) {
                adapter!!.setFooterFlag(false)
                adapter!!.filter.filter(s)
            }else
               updateUI()
        }
    }

    internal abstract fun sendRequest(pageNo:Int, isRefresh:Boolean, limit:Int)

    fun sendTaskRequest(reqType:Int, bucket:String, nextPageNo:Int, recordsPerPage:Int) {
        // URLs are set before each request, which then goes to the project endpoint only when
        // projectID is non-empty.
        Utility.setURLs()
        if (projectID.isEmpty()) {
            RequestUtility.sendAdvancedTaskRequest(selfReference!!.get(), reqType, bucket, nextPageNo, recordsPerPage)
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(selfReference!!.get(), reqType, bucket, nextPageNo, projectID, recordsPerPage)
        }
    }

    fun setProjectDetailsParameters(projectID:String,fromProject:Boolean) {
        // Resets the project task map before storing the new project id.
        TaskCache.initProjectTaskMap()
        this.projectID=projectID
    }

    abstract fun sortList()

    internal abstract fun updateUI()

    companion object {
        // The request code that onActivityResult checks before deciding whether to refresh.
        const val TASK_DETAILS_REQUEST = 1
    }
}
