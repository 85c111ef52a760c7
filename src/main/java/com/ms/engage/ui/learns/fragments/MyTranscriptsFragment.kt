/*
 * Shows the user's transcripts from Cache.transcriptsModelArrayList in a list with
 * pull-to-refresh, paging and a debounced local text filter. Once the view exists, each resume
 * calls setListData. It copies the cache into dataList and either asks for page 1 when the copy is
 * empty, or builds or updates the adapter. Requests go through RequestUtility.getMyTranscripts
 * with the host activity cast to ICacheModifiedListener, so the activity must implement it.
 * isReqSend keeps a second request from starting until a caller passes fromReq = true to
 * setListData. Pages hold 50 rows, and the footer is shown only while a full page or more is
 * loaded.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TranscriptsModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.adapters.TranscriptsAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import ms.imfusion.comm.ICacheModifiedListener

class MyTranscriptsFragment : Fragment(), OnLoadMoreListener {
    /**
     * Created once by buildList and then reused; it holds the same dataList instance that
     * setListData refills.
     */
    var transcriptsAdapter: TranscriptsAdapter? = null
    /**
     * True while a getMyTranscripts call is pending; sendRequest and onLoadMore do nothing until
     * setListData(fromReq = true) clears it.
     */
    var isReqSend: Boolean = false
    /**
     * Not assigned in this class; buildList hides the footer while it is true.
     */
    var isGotZero: Boolean = false
    var dataList: ArrayList<TranscriptsModel> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.my_transcripts_list, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.mSwipeView), requireContext())
        // A pull clears the filter, then asks for page 1. If a request is already pending, the
        // spinner keeps turning until setListData turns it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
            updateFilterUI("")
            sendRequest()
        }

        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList), -1, activity,
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).setEmptyView(
            requireView().findViewById<RelativeLayout>(R.id.emptyView)
        )
        setupFilterHint()
        updateFilterUI("")
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the cache on every resume, so rows fetched while the fragment was paused
        // appear.
        setListData()
        if (view != null) {
            updateFilterUI("")
        }
    }

    /**
     * With fromReq, an empty cache goes to the else branch and builds an empty list, so an empty
     * response does not start another request.
     */
    public fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false
        if (view != null) {
            dataList.clear()
            dataList.addAll(Cache.transcriptsModelArrayList)
            if (dataList.isEmpty() && !fromReq) {
                show(requireView().findViewById(R.id.progressBar))
                sendRequest()
            } else {
                hide(requireView().findViewById(R.id.progressBar))

                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                buildList()

                // only refresh list if required only.
                if (Cache.forceRefreshTranscript && Utility.isNetworkAvailable(context)) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
                    isReqSend = true
                    RequestUtility.getMyTranscripts(activity as ICacheModifiedListener, 1)
                    Cache.forceRefreshTranscript = false
                }

            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) {
            setupFilterHint()
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)

        // The field stays locked until touched. The listener returns false, so the touch still
        // reaches the EditText and can place the cursor.
        setFilterEditable(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text)
            .setOnTouchListener(object : View.OnTouchListener {

                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    setFilterEditable(true)
                    return false
                }
            })

        // Filters against the current dataList with the trimmed key. The footer turns on only for
        // an empty key with at least 50 rows: 60 rows and "" give a footer and a redraw, while
        // "abc" gives none.
        EditTextDebounce(requireView().findViewById(R.id.filter_edit_text), object : CallBack {
            override fun search(searchKey: String) {
                try {
                    if (transcriptsAdapter != null) {
                        transcriptsAdapter!!.dataList = dataList
                        val filter = transcriptsAdapter!!.filter!!
                        filter.filter(searchKey.trim { it <= ' ' })
                        var filterLimit = (searchKey.isEmpty())
                        val shouldUpdate = (dataList.size >= 50 && filterLimit)

                        if(shouldUpdate){
                            activity!!.runOnUiThread {
                                transcriptsAdapter!!.footer = true
                                transcriptsAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            transcriptsAdapter!!.footer = shouldUpdate
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).init()
    }

    /**
     * Cursor and focus change together, so the field cannot take focus or show a caret while
     * locked.
     */
    private fun setFilterEditable(editable: Boolean) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = editable
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = editable
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode =
                editable
        }
    }

    /**
     * The hint is three spaces plus the quick-find text, and the first space is covered by the
     * search icon. The icon is sized at 1.25 times the text size, so 40px text gives a 50x50 icon.
     */
    private fun setupFilterHint() {
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint =
            getString(R.string.quick_find)
        val builder = StringBuilder("   ")
        builder.append(requireView().findViewById<EditText>(R.id.filter_edit_text).hint)
        val hint = SpannableString(builder.toString())
        val d = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        val size = requireView().findViewById<EditText>(R.id.filter_edit_text).textSize.toDouble()
        d!!.setBounds(0, 0, (size * 1.25).toInt(), (size * 1.25).toInt())
        val span = ImageSpan(d)
        hint.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = hint

    }

    fun buildList() {

        // On the first build, fewer than 50 rows turn the footer off, because a short first page
        // means nothing more to load.
        if (transcriptsAdapter == null) {
            transcriptsAdapter = TranscriptsAdapter(dataList,
                requireContext(),
                this)

            if (dataList.size < 50 || dataList.isEmpty()) {
                transcriptsAdapter!!.footer = false
            }

            requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = transcriptsAdapter
        } else {
            // Once the adapter exists, the footer depends on isGotZero, which is set outside this
            // class, and, as on the first load, on a full page of 50 rows.
            transcriptsAdapter?.footer = !isGotZero && dataList.size >= 50
            transcriptsAdapter?.setListData(dataList)

        }
        // The search box is hidden while there are no rows to filter.
        if (dataList.isEmpty()) {
            hide(requireView().findViewById(R.id.search_box_layout))
        } else {
            show(requireView().findViewById(R.id.search_box_layout))
        }
    }

    override fun onLoadMore() {
        if (view != null && !isReqSend) {
            // Turns the row count into the next page: 100 rows give 2, with no remainder, then 3.
            // 120 rows give 2, plus 1 for the partial page, then 4.
            var pageNo = dataList.size / 50
            if (dataList.size > 50 && dataList.size % 50 > 0) {
                pageNo += 1
            }
            pageNo += 1
            RequestUtility.getMyTranscripts(activity as ICacheModifiedListener, pageNo)
            isReqSend = true
        }
    }

    /**
     * Always asks for page 1; paging goes through onLoadMore instead.
     */
    fun sendRequest() {
        if (!isReqSend) {
            RequestUtility.getMyTranscripts(activity as ICacheModifiedListener, 1)
            isReqSend = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "MyTranscriptsFragment"
    }
}
