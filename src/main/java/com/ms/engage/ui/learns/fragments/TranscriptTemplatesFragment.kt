/*
 * Lists transcript templates from the shared cache inside the add-transcript screen and records
 * the one the user taps. onResume copies the cache into listData, and an empty cache triggers one
 * network request. Calling setListData(true) clears the pending flag and shows the list or its
 * empty view, even if the cache is still empty, without requesting again. The isReqSend flag
 * blocks a second request until that call clears it. The adapter is dropped with the view, so a
 * new view gets a fresh one.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TranscriptTemplateModel
import com.ms.engage.ui.learns.AddTranscriptActivity
import com.ms.engage.ui.learns.adapters.TranscriptTemplateAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class TranscriptTemplatesFragment : Fragment() {

    var isReqSend = false
    var listData: ArrayList<TranscriptTemplateModel> = ArrayList()
    private var templateAdapter: TranscriptTemplateAdapter? = null
    var selectedTemplate: String = ""
    private val parentActivity: AddTranscriptActivity
        get() = activity as AddTranscriptActivity

    fun buildList() {
        // The adapter is created once per view. The header is shown only at that point, and only
        // when templates exist.
        if (templateAdapter == null) {
            if (listData.isNotEmpty())
                requireView().findViewById<TextView>(R.id.headerTitle).show()
            templateAdapter = TranscriptTemplateAdapter(
                this,
                listData,
                View.OnClickListener {
                    // Each row's tag holds its model. The chosen id is also stored in Cache, which
                    // onActivityCreated reads back when the view is rebuilt, and then the
                    // activity's toggleButton is called.
                    selectedTemplate = (it.tag as TranscriptTemplateModel).id
                    Cache.selectedTranscriptTemplate = selectedTemplate
                    parentActivity.toggleButton()
                },
                parentActivity
            )
            requireView().findViewById<EmptyRecyclerView>(R.id.templateList).adapter = templateAdapter
        } else {
            templateAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectedTemplate = Cache.selectedTranscriptTemplate
        requireView().findViewById<RecyclerView>(R.id.templateList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.templateList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        requireView().findViewById<TextView>(R.id.emptyText).text = getString(R.string.str_no_transcripts_type_found)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView), requireContext())
        // A refresh only sends a request when none is pending; otherwise the spinner keeps going
        // until setListData stops it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
            sendRequest()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.transcript_template_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is bound to the destroyed view's list, so it is dropped here and buildList
        // makes a new one for the next view.
        templateAdapter = null
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    fun sendRequest() {
        // Without a view the request is skipped and the flag stays unset.
        if (view != null) {
            if (!isReqSend) {
                RequestUtility.getTranscriptTemplates(parentActivity)
                isReqSend = true
            }
        }
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        if (view != null) {
            listData.clear()
            listData.addAll(Cache.transcriptTemplateModelArrayList)
            // The !fromReq check prevents a request loop: after a response, an empty cache shows
            // the empty view instead of asking again.
            if (listData.isEmpty() && !fromReq) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
                sendRequest()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
                buildList()
            }
        }
    }

    companion object {
        const val TAG = "TranscriptTemplatesFragment"
    }
}
