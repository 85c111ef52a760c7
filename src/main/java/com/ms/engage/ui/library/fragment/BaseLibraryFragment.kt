/*
 * Base for list fragments hosted in LibraryActivity. Every subclass shares library_list_layout, a
 * vertical RecyclerView with an empty view, and themed refresh and progress colors, while
 * supplying its own empty text, request and list-building steps. Setup runs in onActivityCreated
 * once the view exists and ends with the subclass filling the empty-state text. After that,
 * onResume calls setDataList() each time the fragment returns while its view exists.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.R
import com.ms.engage.ui.library.LibraryActivity
import com.ms.engage.utils.MAThemeUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView

abstract class BaseLibraryFragment : Fragment() {
    fun getParentActivity(): LibraryActivity {
        // Unchecked cast: it throws if the fragment is detached or hosted by any other activity.
        return activity as LibraryActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.library_list_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).layoutManager = LinearLayoutManager(context)

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), requireContext())
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.libraryList), R.id.emptyView, activity, null)

        // Registers emptyView with the list; updateEmptyView below then fills its text.
        requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        MAThemeUtil.setProgressBarColor(requireView().findViewById<ProgressBar>(R.id.progress))
        updateEmptyView(requireView().findViewById<TextView>(R.id.emptyText))

    }

    abstract fun getEmptyText(): String
    abstract fun updateEmptyView(emptyView: TextView)
    abstract fun sendRequest()
    /**
     * The default of false is what onResume passes, marking that call as not coming from a
     * request.
     */
    abstract fun setDataList(isFromReq: Boolean = false)

    abstract fun buildList()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // setDataList implementations use requireView, so the call is skipped when no view exists.
        if (view != null) {
            setDataList()
        }
    }
}
