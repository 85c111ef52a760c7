package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.ui.todos.ToDoListActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class SearchTodoFragment : Fragment(), OnLoadMoreListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the full pending list that queries are matched against; once cleared, for example by
     * setServerSearchingHint, the next doFilter reloads it from the cache.
     */
    var dataList = ArrayList<ToDoModel>()
    /**
     * Matches for the latest query, rebuilt from scratch on every doFilter call and shown through
     * a fresh adapter.
     */
    var searchTodos = ArrayList<ToDoModel>()
    /**
     * Null while the recent-search list is shown; otherwise the adapter currently attached, over
     * either dataList or searchTodos.
     */
    var searchAdapter: ToDoRecyclerAdapterNew? = null
    var isReq = false

    @SuppressLint("DefaultLocale")
    fun doFilter(searchQuery: String) {
        val emptyView = requireView().findViewById<TextView>(R.id.emptyLabel)
        emptyView.hide()
        if (searchQuery.isNotEmpty()) {
            // A null adapter means the recent-search list is showing, and an empty dataList means
            // it was cleared; either way the pending list is loaded from the cache again.
            if (searchAdapter == null || dataList.isEmpty()) {
                dataList.clear()
                dataList.addAll(ToDosCache.getPendingToDosList())
                // When no adapter exists this briefly attaches one over the full list;
                // buildSearchListView below then replaces it with one over the matches.
                buildList()
                val recentView = requireView().findViewById<LinearLayout>(R.id.recentView)
                recentView.hide()
            }

            searchTodos.clear()
            var i = 0
            val aSize = dataList.size
            while (i < aSize) {
                if (dataList[i] is ToDoItem) {
                    val todoItem = dataList[i] as ToDoItem
                    if (todoItem.title.toLowerCase().contains(searchQuery.toLowerCase())) searchTodos.add(
                        dataList[i]
                    )
                }
                i++
            }
            buildSearchListView()
        } else {
            attacheRecent()
        }
    }

    /**
     * The cast throws if the fragment is detached, since activity is then null, or if it is hosted
     * by another activity type.
     */
    private val parentActivity: ToDoListActivity
        get() = activity as ToDoListActivity

    /**
     * Nulling searchAdapter is what makes doFilter reload the pending list on the next non-empty
     * query; the host activity must implement RecentItemClick or the cast throws.
     */
    fun attacheRecent() {
        searchAdapter = null
        val gallary_list = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        gallary_list.adapter = RecentSearchAdapter(
            requireContext(),
            activity as RecentItemClick
        )
    }

    /**
     * Reuses the existing adapter by swapping in dataList and notifying a full change; only when
     * none exists does it create and attach a new one, passing this fragment to the constructor
     * and to setListener.
     */
    fun buildList() {
        if (searchAdapter == null) {
            searchAdapter = ToDoRecyclerAdapterNew(
                dataList,
                WeakReference(context),
                this,
                parentActivity
            )
            searchAdapter!!.setListener(this)
            val gallary_list =
                requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
            gallary_list.adapter = searchAdapter
        } else {
            searchAdapter!!.setData(dataList)
            searchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Always creates a new adapter instead of reusing searchAdapter, so afterwards the field
     * points at the match list, and a later buildList call would put dataList into that adapter.
     */
    fun buildSearchListView() {
        searchAdapter = ToDoRecyclerAdapterNew(
            searchTodos,
            WeakReference(context),
            this,
            parentActivity
        )
        searchAdapter!!.setListener(this)
        val gallary_list = requireView().findViewById<EmptyRecyclerView>(R.id.media_gallery_list)
        gallary_list.adapter = searchAdapter
    }

    /**
     * Emptying dataList leaves the recycler showing its empty view with the searching text, and
     * the empty list also makes the next doFilter reload from the cache.
     */
    fun setServerSearchingHint() {
        dataList.clear()
        val emptyLabel = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        emptyLabel.text = getString(R.string.str_searching)
        buildList()
    }

    /**
     * A message whose what is 1 only closes the progress dialog registered under the key "-1";
     * every other message is passed to the host activity.
     */
    fun handleUI(message: Message) {
        if (message.what == 1) {
            ProgressDialogHandler.dismiss(activity, "-1")
        } else {
            parentActivity.handleUI(message)
        }
    }

    /**
     * Pull-to-refresh is turned off for search results. The empty layout and a divider decoration
     * are attached to the recycler, and the empty label is filled from the format string using the
     * configured plural name for to-dos.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isEnabled = false
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<View>(R.id.media_gallery_list) as EmptyRecyclerView,
            R.id.offline_empty_list_layout,
            requireActivity(),
            null
        )
        (requireView().findViewById<View>(R.id.media_gallery_list) as EmptyRecyclerView).setEmptyView(
            requireView().findViewById<View>(R.id.offline_empty_list_layout)
        )
        (requireView().findViewById<View>(R.id.media_gallery_list) as EmptyRecyclerView).addItemDecoration(
            SimpleDividerItemDecoration(activity)
        )
        val emptyLabel = requireView().findViewById<TextView>(R.id.offline_empty_text_view)
        val emptyFormat = getString(R.string.str_format_no_available)
        val emptyArgs = arrayOfNulls<Any>(1)
        emptyArgs[0] = ConfigurationCache.ToDoPluralName
        val text = String.format(emptyFormat, *emptyArgs)
        emptyLabel.text = text
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val tv = (buttonView as CheckBox).tag as TextView
        if (isChecked) {
            val todoItem = ToDosCache.masterToDos[tv.tag]
            if (todoItem != null) {
                if (Utility.isNetworkAvailable(parentActivity)) {
                    todoItem.isCompleted = true
                    RequestUtility.markAsCompleteTodo(todoItem, parentActivity)
                    // Each repeat extends the strike-through by one more character
                    val anim: Animation = TranslateAnimation(0f, 0f, 0f, 0f)
                    // The animation neither moves nor lasts and only serves as a ticker. With
                    // repeatCount set to the title length, an 8-character title gets 8 repeats,
                    // moving the span end from 0 up to 8.
                    anim.duration = 0
                    anim.repeatCount = tv.text.length
                    anim.setAnimationListener(object : Animation.AnimationListener {
                        var counter = 0
                        val start = 0
                        var STRIKE_THROUGH_SPAN: StrikethroughSpan? = null
                        var spannable: Spannable? = null
                        override fun onAnimationStart(animation: Animation?) {
                            STRIKE_THROUGH_SPAN = StrikethroughSpan()
                            // This assumes the title text is already a Spannable, and the cast
                            // throws otherwise; the span starts empty, from 0 to 0.
                            spannable = tv.text as Spannable
                            spannable!!.setSpan(STRIKE_THROUGH_SPAN, start, counter, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            tv.setTextColor(ContextCompat.getColor(context!!, R.color.grey_about))
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                            counter++
                            if (spannable != null && counter <= spannable!!.length) {
                                // Setting the same span object again moves it instead of adding
                                // another, and the length check keeps its end inside the text.
                                spannable!!.setSpan(STRIKE_THROUGH_SPAN, start, counter, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            }
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                        }
                    })
                    tv.startAnimation(anim)
                }
            }
        } else {
            val todoItem = ToDosCache.masterToDos[tv.tag]
            if (todoItem != null) {
                if (Utility.isNetworkAvailable(parentActivity)) {

                    // The item goes back into the cached pending list before the server request.
                    // Resetting the text to its plain string drops the strike-through span, and
                    // clearAnimation stops any ticker that is still repeating.
                    todoItem.isCompleted = false
                    ToDosCache.addToPending(todoItem)
                    RequestUtility.unmarkAsCompleteTodo(todoItem, parentActivity)
                    val plainText = tv.text.toString()
                    tv.clearAnimation()
                    tv.text = plainText
                    tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                }
            }
        }
    }

    /**
     * Two views are handled: the row container, whose tag is the title TextView carrying the key,
     * and the title text, whose tag is the key itself. Keys are looked up in masterToDos, then
     * masterToDosOther, and an unknown key does nothing.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.todo_list_item_id) {
            val ob = v.tag


            parentActivity.isActivityPerformed = true

            val selectedKey = (ob as TextView).tag as String

            var itemData = ToDosCache.masterToDos[selectedKey]
            if (itemData == null) {
                itemData = ToDosCache.masterToDosOther[selectedKey]
            }
            if (itemData == null) {
                return
            }
            val detailsIntent = Intent(parentActivity, ToDoDetailsActivity::class.java)
            detailsIntent.putExtra("todo_id", itemData.id)
            // Request code 700 identifies the result coming back from the details screen.
            startActivityForResult(detailsIntent, 700)
        } else if (v.id == R.id.todo_txt_item) {
            parentActivity.isActivityPerformed = true

            val selectedKey = v.tag as String
            var item = ToDosCache.masterToDos[selectedKey]
            if (item == null) {
                item = ToDosCache.masterToDosOther[selectedKey]
            }
            if (item == null) {
                return
            }
            // Clickable to-dos open their launch page in BaseWebView, at a URL built from
            // Engage.domain, Engage.url and the item id; other to-dos open the details screen
            // unless they are still under processing.
            if (item.isClickable) {
                val intent = Intent(parentActivity, BaseWebView::class.java)
                val url =
                    "https://" + Engage.domain + "." + Engage.url + "/user/todos/" + item.id + "/launch_todo.json?is_device=true"
                Log.d(ToDoListActivityOld::class.java.simpleName, "todo Clickable url: $url")
                intent.putExtra("url", url)
                intent.putExtra("headertitle", "")
                intent.putExtra("showHeaderBar", true)
                intent.putExtra("from_menu_drawer", true)
                parentActivity.isActivityPerformed = true
                startActivity(intent)
            } else {
                if (item.underProcessing) {
                    return
                }
                val detailsIntent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                detailsIntent.putExtra("todo_id", item.id)
                startActivityForResult(detailsIntent, 700)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it dataList, searchTodos and the adapter, across
        // configuration changes.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Reuses the media gallery layout, which supplies the recycler, swipe layout,
        // progress-free empty view and labels looked up elsewhere in this class.
        return inflater.inflate(R.layout.media_gallery_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoadMore() {}
    /**
     * Only an empty, non-null query brings back the recent list on return; a null or live query
     * leaves the current results in place.
     */
    override fun onResume() {
        super.onResume()
        val searchQuery = parentActivity.searchQuery
        if (searchQuery != null && searchQuery.isEmpty()) attacheRecent()
    }

    companion object {
        const val TAG = "SearchTodoFragment"
        private val searchTaskFragment = SearchTaskFragment()
        @JvmStatic
        val instance: SearchTaskFragment
            get() = searchTaskFragment
    }
}
