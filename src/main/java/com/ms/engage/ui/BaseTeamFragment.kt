/*
 * Shows a pull-to-refresh, searchable list of projects, groups or departments taken from
 * MATeamsCache. Subclasses supply the fetching and filling through sendRequest, setListData,
 * updateEmptyViewText and onLoadMore, and call buildListView. On the first call buildListView
 * creates a ProjectRecyclerViewAdapter; later calls only push new data, footer and server-search
 * settings into it. The host activity must be a TeamBaseView, held in parentActivity. Item clicks
 * open ProjectDetailsView, and the results come back through onActivityResult.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import java.util.Vector

abstract class BaseTeamFragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener,
    View.OnClickListener {

    /**
     * Set in onCreateView and given to the adapter as owner and item-click listener, so
     * buildListView must not run before onCreateView.
     */
    lateinit var instance: WeakReference<BaseTeamFragment>
    /**
     * The adapter receives this same Vector at creation and through setData, so subclasses change
     * its contents and then call buildListView.
     */
    var teamData: Vector<Project> = Vector()
    var projectAdapter: ProjectRecyclerViewAdapter? = null
    /**
     * When true, the adapter is built with its last constructor flag false and the refresh path
     * hides the footer; onRefresh and an empty search reset it.
     */
    var isGotEmpty = false
    var isReqSend = false
    var isNewServer = false
    lateinit var parentActivity: TeamBaseView

    /**
     * The search fragment gets fixed flags and an empty list. For other fragments, the first flag
     * is true once teamData holds 1000 or more items. The second flag is true only for the three
     * All* fragments. The list is a merge of cached data chosen by the host activity type.
     */
    private fun applyServerSearch() {
        if (this is SearchTeamFragment) {
            projectAdapter!!.setServerSearch(true, true, ArrayList())
        } else {
            val endReachedFromServer = teamData.size >= 1000
            val canLoadMore = this is AllGroupFragment
                || this is AllProjectFragment
                || this is AllDepartmentFragment
            // Project list activities use projects and group list activities use groups; any other
            // activity falls back to departments. The result is empty whenever the matching
            // all-items cache is empty, without consulting the sorted list.
            val fullRecentList = when (parentActivity) {
                is ProjectListViewKt -> if (MATeamsCache.allProjects.isEmpty()) ArrayList()
                    else mergeProjectLists(MATeamsCache.getAllProjectsWithPinned(), MATeamsCache.getMySortedProject())
                is GroupListViewKt -> if (MATeamsCache.allGroup.isEmpty()) ArrayList()
                    else mergeProjectLists(MATeamsCache.getAllGroupsWithPinned(), MATeamsCache.getMySortedGroup())
                else -> if (MATeamsCache.allDepartment.isEmpty()) ArrayList()
                    else mergeProjectLists(MATeamsCache.getAllDepartments(), MATeamsCache.getMySortedDepartment())
            }

            projectAdapter!!.setServerSearch(endReachedFromServer, canLoadMore, fullRecentList)
        }
    }

    // Appends the items of secondary whose id is not already present in primary
    private fun mergeProjectLists(primary: Vector<Project>, secondary: Vector<Project>?): ArrayList<Project> {
        // Keeps order, with all of primary first and then new items from secondary in their own
        // order. For example, primary ids [1,2] and secondary [2,3] give [1,2,3]. Repeats inside
        // secondary are not removed, and a null secondary throws at the !! below.
        val merged = ArrayList<Project>(primary)
        for (project in secondary!!) {
            var exists = false
            for (existing in primary) {
                if (project.id == existing.id) {
                    exists = true
                    break
                }
            }

            if (!exists) {
                merged.add(project)
            }
        }

        return merged
    }

    fun buildListView() {
        if (projectAdapter == null) {
            val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            projectAdapter = ProjectRecyclerViewAdapter(
                context, teamData, recyclerView,
                instance.get(), parentActivity, !isGotEmpty
            )

            // At creation the footer depends only on size: it shows for 1000 or more items outside
            // search, so 999 items gives no footer.
            if (teamData.size >= 1000 && this !is SearchTeamFragment) {
                projectAdapter!!.setFooter(true)
            } else {
                projectAdapter!!.setFooter(false)
            }

            projectAdapter!!.setTeamType(Utility.getTeamType(parentActivity.whichTeam))
            projectAdapter!!.setCacheModifiedListener(parentActivity)
            projectAdapter!!.setItemClick(instance.get())
            applyServerSearch()
            val recyclerViewNew = requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            recyclerViewNew.adapter = projectAdapter
        } else {
            projectAdapter!!.setTeamType(Utility.getTeamType(parentActivity.whichTeam))
            projectAdapter!!.setCacheModifiedListener(parentActivity)
            projectAdapter!!.setData(teamData)

            // On later rebuilds the footer shows only when the activity's filter text is empty,
            // the last load was not empty and there is data.
            if (this !is SearchTeamFragment) {
                val searchEditText = parentActivity.findViewById<TextView>(R.id.filter_edit_text)
                val filterText = searchEditText.text

                if (filterText.isEmpty() && !isGotEmpty && teamData.isNotEmpty()) {
                    projectAdapter!!.setFooter(true)
                } else {
                    projectAdapter!!.setFooter(false)
                }
            } else {
                projectAdapter!!.setFooter(false)
            }

            applyServerSearch()

            projectAdapter!!.notifyDataSetChanged()
        }

        // An empty list makes the activity expand its tab layout.
        if (teamData.isEmpty()) {
            parentActivity.expandTabLayout()
        }

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val searchEditText = parentActivity.findViewById<TextView>(R.id.filter_edit_text)
        val filterText = searchEditText.text
        // Pull-to-refresh is enabled only while the activity's filter text is empty.
        swipeRefreshLayout.isEnabled = filterText.isEmpty()
    }

    abstract fun sendRequest()

    abstract fun setListData(showList: Boolean)

    abstract fun updateEmptyViewText()

    /**
     * Wires the swipe layout colours and listener, the list decoration and empty view. It also
     * makes the large progress layout visible and sets the empty-view text through the subclass.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById(R.id.swipeRefreshLayout),
            context
        )
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
        UiUtility.setRecyclerDecoration(recyclerView, R.id.emptyView, activity, null)
        recyclerView.setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(this)
        (requireView().findViewById<View>(R.id.progressLarge) as LinearLayout).visibility = View.VISIBLE
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progress)
        MAThemeUtil.setProgressBarColor(progressBar)
        updateEmptyViewText()
    }

    @SuppressLint("LogConditional")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            "baseTeam",
            "onActivityResult():: resultCode - $resultCode , requestCode: $requestCode"
        )

        // Request codes 40 and 433 only redraw the list, and 8 carries a chosen category. Code 101
        // with result 102 closes the host activity.
        when (requestCode) {
            40 -> setListData(false)
            8 -> {
                if (resultCode != Activity.RESULT_CANCELED) {
                    var selectedCategoryID: String?
                    val extras = data?.extras

                    // Missing extras mean category "0". If extras exist without the key, the value
                    // is null.
                    selectedCategoryID = if (extras != null) {
                        extras.getString("SELECTED_PROJECT_CATEGORY_ID")
                    } else {
                        "0"
                    }

                    try {
                        val previousCategoryID = parentActivity.filterCatID
                        parentActivity.setFilterCatId(selectedCategoryID)

                        // Only a new, non-"0" category clears the filtered cache, shows the
                        // spinner and refetches; for example, previous "0" and selected "5"
                        // refetches. The same category or "0" refetches only when teamData is
                        // empty and otherwise just redraws.
                        if (selectedCategoryID != "0" && previousCategoryID != selectedCategoryID) {
                            (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
                            MATeamsCache.allFilteredProjects.clear()
                            if (selectedCategoryID != "0") {
                                onRefresh()
                            } else {
                                setListData(false)
                            }
                        } else {
                            if (teamData.size == 0) {
                                onRefresh()
                            } else {
                                setListData(false)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            433 -> {
                setListData(false)
            }

            101 -> {
                if (resultCode == 102) {
                    // Passes result 102 on to the host activity's caller and finishes the host.
                    parentActivity.setResult(102)
                    parentActivity.isActivityPerformed = true
                    parentActivity.finish()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // The clicked view must be non-null and carry its adapter position as an Int tag.
        if (v!!.id == R.id.project_main_layout) {
            val position = v.tag as Int
            onItemClick(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Casts the host; any activity that is not a TeamBaseView throws here.
        parentActivity = activity as TeamBaseView
        isNewServer = Utility.isServerVersion13_1(context)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        instance = WeakReference(this)
        parentActivity = activity as TeamBaseView
        // Inflated without a parent, so the layout's root parameters come only from the fragment
        // container.
        return inflater.inflate(R.layout.team_list, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onItemClick(position: Int) {
        // A project present in MATeamsCache opens details for a result, using code 101 while
        // tempImportedDocPath is set and 40 otherwise. Non-guests get a project not in the cache
        // from the search list when possible, and it opens without a result. Guests get the
        // not_authorized message instead.
        var project = projectAdapter!!.getItem(position)
        if (project != null) {
            val project1 = MATeamsCache.getProject(project.id)
            if (project1 != null) {
                val intent = Intent(parentActivity, ProjectDetailsView::class.java)
                intent.putExtra("projectId", project.id)
                parentActivity.isActivityPerformed = true
                startActivityForResult(
                    intent,
                    if (parentActivity.tempImportedDocPath != null) 101 else 40
                )
            } else {
                if (!Engage.isGuestUser) {
                    if (Engage.isGuestUser) {
                        MAToast.makeText(context, getString(R.string.not_authorized), Toast.LENGTH_SHORT)
                    } else {
                        if (MATeamsCache.searchProjectsList.getElement(project.id) != null) {
                            project = MATeamsCache.searchProjectsList.getElement(project.id) as Project
                        }

                        val intent = Intent(context, ProjectDetailsView::class.java)
                        intent.putExtra("projectId", project.id)
                        parentActivity.isActivityPerformed = true

                        // Only projects that are not the user's own get the "join" extra, set to
                        // whether the project is private.
                        if (!project.isMyGroup) {
                            intent.putExtra("join", project.isPrivate)
                        }

                        startActivity(intent)
                    }
                } else {
                    MAToast.makeText(context, getString(R.string.not_authorized), Toast.LENGTH_SHORT)
                }
            }

            // Whichever branch ran, a clicked id found in the non-empty search list makes that
            // list the shared Cache.searchTeams.
            if (MATeamsCache.searchProjectsList.getElement(project.id) != null
                && !MATeamsCache.searchProjectsList.isEmpty()) {
                Cache.searchTeams = MATeamsCache.searchProjectsList
            }
        }
    }

    abstract override fun onLoadMore()

    /**
     * Clears isGotEmpty before the subclass fetch so a fresh load can show the footer again.
     */
    override fun onRefresh() {
        isGotEmpty = false
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        parentActivity = activity as TeamBaseView

        val view = view
        if (view != null) {
            // Redraws from data only when the header search query is empty, leaving shown search
            // results untouched.
            if (parentActivity.headerBar!!.searchQuery().isEmpty()) {
                this.setListData(false)
            }
        }
    }

    /**
     * Does nothing until the adapter exists. A non-empty key is trimmed of characters with codes
     * up to space at both ends, then passed to the adapter filter, and pull-to-refresh is turned
     * off. An empty key restores the full list and turns pull-to-refresh on.
     */
    fun search(searchKey: String) {
        if (projectAdapter != null) {
            if (!searchKey.isEmpty()) {
                val filter = projectAdapter!!.filter
                var startIndex = 0
                var endIndex = searchKey.length - 1
                var find = false

                // Trim leading and trailing characters up to and including space
                while (startIndex <= endIndex) {
                    // find switches the scan from the front to the back. With "  ab " the start
                    // moves to 2, then the end moves from 4 to 3, giving "ab". With "  " the start
                    // reaches 2, past the end at 1, so an empty string is filtered.
                    val compareValue = if (find) searchKey[endIndex].code else searchKey[startIndex].code

                    if (!find) {
                        if (compareValue <= ' '.code) {
                            ++startIndex
                        } else {
                            find = true
                        }
                    } else if (compareValue <= ' '.code) {
                        --endIndex
                    } else {
                        break
                    }
                }

                filter.filter(searchKey.subSequence(startIndex, endIndex + 1).toString())
                val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout.isEnabled = false
            } else {
                isGotEmpty = false
                setListData(false)
                val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout.isEnabled = true
            }
        }
    }

    /**
     * Applies search results only if obj matches the current header query ignoring case, so
     * replies for an older query are dropped. The rebuild runs when results exist or the adapter
     * currently shows nothing. With empty results and no adapter, teamData is cleared but no list
     * is built.
     */
    open fun setSearchData(obj: String) {
        val searchText = parentActivity.headerBar!!.searchQuery().toString()
        if (searchText.equals(obj, ignoreCase = true)) {
            this.teamData.clear()
            this.teamData.addAll(MATeamsCache.searchProjectsList)
            if (!this.teamData.isEmpty() || (this.projectAdapter != null && this.projectAdapter!!.itemCount == 0)) {
                buildListView()
            }
        }
    }
}
