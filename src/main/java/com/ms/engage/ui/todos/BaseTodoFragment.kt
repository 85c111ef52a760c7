package com.ms.engage.ui.todos

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDoItem.Priority
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.Transaction
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.ToDoDetailsActivity
import com.ms.engage.ui.ToDoListActivityOld
import com.ms.engage.ui.ToDoModel
import com.ms.engage.ui.ToDoRecyclerAdapterNew
import com.ms.engage.utils.Constants
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

abstract class BaseTodoFragment : Fragment(), OnLoadMoreListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Drag-only touch callback. `dragFrom` holds the first source position of a gesture and
     * `dragTo` the latest target; -1 in either means nothing has been recorded, and `clearView`
     * resets both after each gesture.
     */
    private val ithCallback = object : ItemTouchHelper.Callback() {
        var dragFrom: Int = -1
        var dragTo: Int = -1

        override fun isLongPressDragEnabled(): Boolean = true

        // Priority header rows get idle flags, so they cannot be picked up. Any other row gets
        // drag flags, and pull-to-refresh is switched off so the vertical drag is not read as a
        // refresh; `clearView` switches it back on.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (toDoAdapter!!.itemList[viewHolder.adapterPosition] is Priority) {
                makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
            } else {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
                }
                makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN)
            }
        }

        // Returning false refuses this step of the drag. Only when `isNewServer` is set do the
        // restriction checks run and the row actually move in the adapter list; otherwise the
        // positions are only recorded.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            if (isNewServer) {
                if (toDoAdapter!!.itemList[fromPosition] is Priority) {
                    return false
                }

                if (toDoAdapter!!.itemList[fromPosition] is ToDoItem && (toDoAdapter!!.itemList[fromPosition] as ToDoItem).isRestrict) {
                    return false
                }

                if (toDoAdapter!!.itemList[toPosition] is ToDoItem && (toDoAdapter!!.itemList[toPosition] as ToDoItem).isRestrict) {
                    return false
                }
                // The row-above checks run only when `toPosition` is at least 2. For example,
                // `toPosition` 1 gives 0 > 0, which is false, so the row at index 0 is never
                // inspected here.
                if (toPosition - 1 > 0) {
                    if (toDoAdapter!!.itemList[toPosition] is ToDoItem) {
                        if ((toDoAdapter!!.itemList[toPosition] as ToDoItem).isRestrict) {
                            return false
                        }
                    } else {
                        if (toDoAdapter!!.itemList[toPosition - 1] is ToDoItem && (toDoAdapter!!.itemList[toPosition - 1] as ToDoItem).isRestrict) {
                            return false
                        }

                        // A restricted priority header at the target skips the check of the row above it
                        if (!(toDoAdapter!!.itemList[toPosition] is Priority && (toDoAdapter!!.itemList[toPosition] as Priority).is_restrict)) {
                            if (toDoAdapter!!.itemList[toPosition - 1] is Priority && (toDoAdapter!!.itemList[toPosition - 1] as Priority).is_restrict) {
                                return false
                            }
                        }
                    }
                }


                // This repeats the restriction check on the target row, limited to targets inside
                // the list that differ from the source.
                if (toPosition < toDoAdapter!!.itemList.size && toPosition != fromPosition) {
                    if (toDoAdapter!!.itemList[toPosition] is Priority && (toDoAdapter!!.itemList[toPosition] as Priority).is_restrict) {
                        return false
                    }
                    if (toDoAdapter!!.itemList[toPosition] is ToDoItem && (toDoAdapter!!.itemList[toPosition] as ToDoItem).isRestrict) {
                        return false
                    }
                }
            }


        // Target 0 is accepted without recording positions or moving the row, and `reorderItem`
        // also ignores a `toPosition` of 0.
        if (toPosition == 0) {
            return true
        }

        // Only the first source is kept, so a drag passing 3→4 and then 4→5 ends with `dragFrom` 3
        // and `dragTo` 5.
        if (dragFrom == -1) {
            dragFrom = fromPosition
        }

        dragTo = toPosition


        if (isNewServer) {
            // Remove-then-insert shifts the rows in between. For example, [P, a, b] with a move
            // from 1 to 2 becomes [P, b, a].
            toDoAdapter!!.itemList.add(toPosition, toDoAdapter!!.itemList.removeAt(fromPosition))
            toDoAdapter!!.notifyItemMoved(fromPosition, toPosition)
        }
        // The drag icon is shown while the row is held, and `clearView` hides it again.
        if (viewHolder.itemView.findViewById<View>(R.id.icon) != null) {
            viewHolder.itemView.findViewById<View>(R.id.icon).visibility = View.VISIBLE
        }
        return true
    }

    // Runs when the gesture ends. A reorder is sent only when both positions were recorded, they
    // differ, and the row now at `dragTo` is not a Priority. In the non-`isNewServer` branch the
    // adapter list was never moved, so `dragTo` still points at the original target row.
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            if (isNewServer && dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                if (toDoAdapter!!.itemList[dragTo] !is Priority) {
                    reorderItem(dragFrom, dragTo)
                }
            } else if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo && toDoAdapter!!.itemList != null) {
                if (toDoAdapter!!.itemList[dragTo] !is Priority) {
                    reorderItem(dragFrom, dragTo)
                }
            }
        // The positions are reset so that the next gesture starts its own `dragFrom`.
        dragFrom = -1
        dragTo = -1
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true

        if (viewHolder.itemView.findViewById<View>(R.id.icon) != null) {
            viewHolder.itemView.findViewById<View>(R.id.icon).visibility = View.INVISIBLE
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    // Moves the dropped to-do in the pending cache and sends its new position
    private fun reorderItem(fromPosition: Int, toPosition: Int) {
        // A missing source or a drop at index 0 is ignored, which matches the early return in
        // `onMove`.
        if (fromPosition == -1 || toPosition == 0)
            return
        Log.e("reallyMoved: ", "$fromPosition $toPosition")
        var toDoItem: ToDoItem?
        if (isNewServer) {
            if (toDoAdapter!!.itemList[toPosition] !is ToDoItem) {
                return
            }

            toDoItem = toDoAdapter!!.itemList[toPosition] as ToDoItem
            if (toDoItem.isRestrict) {
                return
            }

            val newPriority = (toPosition - 1).let {
                if (toDoAdapter!!.itemList[it] is Priority) toDoAdapter!!.itemList[it] as Priority
                else (toDoAdapter!!.itemList[it] as ToDoItem).priority
            }
            toDoItem.priority = newPriority

        } else {
            // Without `isNewServer` the adapter list is unchanged, so the dragged to-do is still
            // at `fromPosition`.
            if (toDoAdapter!!.itemList[fromPosition] !is ToDoItem) {
                return
            }
            toDoItem = toDoAdapter!!.itemList[fromPosition] as ToDoItem
        }

        // The to-do is removed and then re-inserted in the pending cache, using the adapter
        // position as the insert index. The item returned by `getNewPositionWithItem` is what
        // `changePosition` sends.
        ToDosCache.pendingToDos.remove(toDoItem)
        ToDosCache.pendingToDos.add(toPosition, toDoItem)
        val updatedToDoItem = ToDosCache.getNewPositionWithItem(toDoItem)
        changePosition(updatedToDoItem)
        Collections.swap(toDoAdapter!!.itemList, toPosition, toPosition)
        }
    }

    /**
     * Backs the adapter built in `buildListView`, while `searchTodos` backs the one built in
     * `buildSearchListView`.
     */
    var teamData = ArrayList<ToDoModel>()
    lateinit var parentActivity: ToDoListActivity
    var toDoAdapter: ToDoRecyclerAdapterNew? = null

    /**
     * Assigned in `onCreateView`, so it must not be read before the view is created.
     */
    lateinit var instance: WeakReference<BaseTodoFragment>

    /**
     * Subclasses fill the list here. `onResume` calls it with the default of false.
     */
    abstract fun setListData(showList: Boolean = false)
    abstract fun updateEmptyViewText()

    abstract fun sendRequest()

    var isReqSend = false
    /**
     * Cleared at the start of every `onRefresh`.
     */
    var isGotEmpty = false
    /**
     * Set to true only around the `onRefresh` call that `onActivityResult` makes for the completed
     * list.
     */
    var isHardRefresh = false

    /**
     * Replaced in `onCreate` by the result of `Utility.isServerVersion13_1`. It decides whether
     * drags move rows live and whether they reassign priority.
     */
    var isNewServer = true

    var searchTodos = ArrayList<ToDoModel>()


    /**
     * Needs the view inflated in `onCreateView`. It attaches the drag helper, the refresh
     * listener, the empty view and the filter box behaviour.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(R.id.teamList), R.id.emptyView, activity, null)
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        ItemTouchHelper(ithCallback).attachToRecyclerView(requireView().findViewById<EmptyRecyclerView>(R.id.teamList))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
        updateEmptyViewText()
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)
        // The three leading spaces leave room for the icon: character 0 is replaced by an
        // ImageSpan of the search icon.
        var text = StringBuilder()
            .append("   ")
            .append(requireView().findViewById<EditText>(R.id.filter_edit_text).hint)
            .toString()
        val span = SpannableString(text)
        val searchImage = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)!!
        // The icon is sized to 1.25 times the text size, rounded down. For example, 40 px text
        // gives a 50×50 px icon.
        val txtSize = requireView().findViewById<EditText>(R.id.filter_edit_text).textSize.toDouble().let { Math.floor(it.times(1.25)) }.toInt()
        searchImage.setBounds(0, 0, txtSize, txtSize)
        span.setSpan(ImageSpan(searchImage), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = span
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText("")
        // The filter box starts unfocusable with no cursor, and its touch listener is set on the
        // next line.
        updateFilterCursorVisibility(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener(TodoFilterTouchListener(this))

        EditTextDebounce(requireView().findViewById<EditText>(R.id.filter_edit_text), TodoSearchCallBack(this)).init()
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnEditorActionListener(TodoEditorActionListener(this))
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))

    }

    /**
     * Cursor and both focus flags are switched together, so the box is either fully editable or
     * fully inert.
     */
    fun updateFilterCursorVisibility(visible: Boolean) {
        requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = visible
        requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = visible
        requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = visible
    }

    /**
     * The first call creates the adapter over `teamData`, sets its completed and pending-others
     * flags, and attaches it. Later calls only swap in `teamData` and notify, so those flags are
     * not set again.
     */
    fun buildListView() {
        if (toDoAdapter == null) {
            toDoAdapter = ToDoRecyclerAdapterNew(teamData, WeakReference(context), this, parentActivity)
            toDoAdapter!!.setListener(this)
            if (this is CompletedTodoFragment && toDoAdapter != null) {
                toDoAdapter!!.isCompleteList = true
            }
            toDoAdapter!!.isPendingOthers(this is PendingTodoShareWithMeFragment)


            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setAdapter(toDoAdapter)
        } else {
            toDoAdapter!!.setData(teamData)
            toDoAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
    }

    fun buildSearchListView() {

        toDoAdapter = ToDoRecyclerAdapterNew(searchTodos, WeakReference(context), this, parentActivity)
        if (this is CompletedTodoFragment && toDoAdapter != null) {
            toDoAdapter!!.isCompleteList = true
        }
        toDoAdapter!!.setListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setAdapter(toDoAdapter)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as ToDoListActivity
        isNewServer = Utility.isServerVersion13_1(context)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        instance = WeakReference(this)
        parentActivity = activity as ToDoListActivity
        // Inflated with no parent, so the root view's layout params come from the container the
        // fragment manager adds it to.
        return inflater.inflate(R.layout.team_list, null)
    }

    open fun changePosition(first: ToDoItem?) {
        val params: Array<String?> = arrayOf(Engage.sessionId, first!!.id, first.title, "${first.position}", "${first.priority.priority}")
        val url = Constants.JSON_GET_URL + "todos/" + first.id + "/reorder.json"
        val transaction = Transaction(1, "PUT", url, Utility.getCookie(), 168, params, Cache.responseHandler, parentActivity, null, 1)
        TransactionQManager.getInstance().addRoRToQueue(transaction)
    }

    open fun scrollToPosition() {

        // A value of -1 means no scroll is pending, and the target is reset to -1 after use so it
        // scrolls only once.
        if (parentActivity.getScrollTo() != -1) {
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).scrollToPosition(parentActivity.getScrollTo())
            parentActivity.setScrollTo(-1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 700 matches the details screen started in `onClick`. The reload runs only
        // for `RESULT_OK` and a blank user id: the completed list does a hard refresh, the others
        // rebuild the pending list from the cache, and then `onResume` is called directly to
        // reload the list.
        if (requestCode == 700 && resultCode == Activity.RESULT_OK && parentActivity.getUserID().isBlank()) {
            if (this is CompletedTodoFragment) {
                isHardRefresh = true
                onRefresh()
                isHardRefresh = false
            } else ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList())
            onResume()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    abstract override fun onLoadMore()

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val textView = (buttonView as CheckBox).tag as TextView
        if (isChecked) {
            val toCompleteTodo = ToDosCache.masterToDos[textView.tag]
            if (toCompleteTodo != null && Utility.isNetworkAvailable(parentActivity)) {
                // Draws the strike-through one character per animation repeat, and `counter` is
                // the end of the struck range.
                val onAnimationEnd: Animation.AnimationListener = object : Animation.AnimationListener {
                    var STRIKE_THROUGH_SPAN: StrikethroughSpan? = null
                    var spannable: Spannable? = null
                    var start: Int = 0
                    var counter: Int = 0

                    override fun onAnimationStart(animation: Animation?) {
                        STRIKE_THROUGH_SPAN = StrikethroughSpan()
                        spannable = textView.text as Spannable
                        spannable!!.setSpan(STRIKE_THROUGH_SPAN, start, counter, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        // `context!!` throws if the fragment has been detached before the
                        // animation starts.
                        textView.setTextColor(ContextCompat.getColor(context!!, R.color.grey_about))
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                        counter++
                        if (spannable != null && counter <= spannable!!.length) {

                            spannable!!.setSpan(STRIKE_THROUGH_SPAN, start, counter, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                    }
                }
                // The caches are updated before the request is sent: the to-do is flagged
                // completed, the pending list is rebuilt, and the to-do is added to the completed
                // list.
                toCompleteTodo.isCompleted = true
                ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList())
                ToDosCache.addToCompleted(toCompleteTodo)
                RequestUtility.markAsCompleteTodo(toCompleteTodo, parentActivity)
                // A zero-length, zero-duration animation repeated once per character drives the
                // strike-through. For example, "Buy milk" has 8 characters, so 8 repeats grow the
                // span from 0..0 to 0..8.
                val animation = TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f)
                animation.duration = 0
                animation.repeatCount = textView.text.length
                animation.setAnimationListener(onAnimationEnd)
                textView.startAnimation(animation)
            }
        } else {
            val toPendingIncompletedTodo = ToDosCache.masterToDos[textView.tag]
            if (toPendingIncompletedTodo != null && Utility.isNetworkAvailable(parentActivity)) {
                toPendingIncompletedTodo.isCompleted = false
                ToDosCache.addToPending(toPendingIncompletedTodo)
                RequestUtility.unmarkAsCompleteTodo(toPendingIncompletedTodo, parentActivity)
                // Resetting the text from a plain String copy drops the strike-through span, and
                // `clearAnimation` stops any repeats still running.
                val temp = textView.text.toString()
                textView.clearAnimation()
                textView.text = temp
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            }
        }
    }

    override fun onClick(v: View?) {
        var toOpen: ToDoItem?
        if (v!!.id == R.id.todo_list_item_id) {
            val textView = v.tag as TextView
            parentActivity.isActivityPerformed = true
            val itemID = textView.tag as String
            toOpen = ToDosCache.masterToDos[itemID]
            if (toOpen == null) {
                toOpen = ToDosCache.masterToDosOther[itemID]
            }
            if (toOpen == null) {
                return
            }
            val intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
            intent.putExtra(
                "todo_id",
                toOpen.id
            )
            startActivityForResult(intent, 700)
        } else {
            if (v.id == R.id.todo_txt_item) {
                parentActivity.isActivityPerformed = true
                val itemID = v.tag as String
                toOpen = ToDosCache.masterToDos[itemID]
                if (toOpen == null) {
                    toOpen = ToDosCache.masterToDosOther[itemID]
                }
                if (toOpen == null) {
                    return
                }
                // Clickable to-dos open a web view on a launch URL built from `Engage.domain` and
                // `Engage.url`. Others open the details screen under request code 700 unless they
                // are `underProcessing`.
                if (toOpen.isClickable) {
                    val webViewIntent = Intent(parentActivity, BaseWebView::class.java)
                    val todoURL =
                        "https://" + Engage.domain + "." + Engage.url + "/user/todos/" + toOpen.id + "/" + "launch_todo.json?is_device=true"
                    Log.d(ToDoListActivityOld::class.java.simpleName, "todo Clickable url: $todoURL")
                    webViewIntent.putExtra("url", todoURL)
                    webViewIntent.putExtra("headertitle", "")
                    webViewIntent.putExtra("showHeaderBar", true)
                    webViewIntent.putExtra("from_menu_drawer", true)
                    parentActivity.isActivityPerformed = true
                    startActivity(webViewIntent)
                } else {
                    if (!toOpen.underProcessing) {
                        val intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                        intent.putExtra(
                            "todo_id",
                            toOpen.id
                        )
                        startActivityForResult(intent, 700)
                    }

                }
            }
        }
    }

    /**
     * Reloads the list and clears the filter on every resume, including the direct call from
     * `onActivityResult`. The null check skips this while the fragment is detached.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            parentActivity = activity as ToDoListActivity
            setListData()
            requireView().findViewById<EditText>(R.id.filter_edit_text).setText("")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the refresh spinner and hands the actual request to the subclass's `sendRequest`.
     */
    override fun onRefresh() {
        isGotEmpty = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        sendRequest()
    }

}
