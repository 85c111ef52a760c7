/*
 * Lists the categories of the model currently selected in LibraryActivity. It sends no request of
 * its own, and pull-to-refresh is switched off. Each resume copies selectModel's categoryList into
 * dataList and rebinds the adapter. Clicking a row passes that row's category model to the
 * activity, which opens the category's items. The companion keeps one shared instance and clears
 * it when that instance is destroyed.
 */
package com.ms.engage.ui.library.fragment

import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.R
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.ui.library.fragment.adapter.LibraryCategoryAdapter
import com.ms.engage.widget.recycler.EmptyRecyclerView

class LibraryCategoryListFragment : BaseLibraryFragment(), View.OnClickListener {
    private var adapter: LibraryCategoryAdapter? = null
    var dataList: ArrayList<LibraryCategoryModel> = ArrayList()
    override fun sendRequest() {

    }

    override fun setDataList(isFromReq: Boolean) {
        dataList.clear()
        // selectModel must be set before the fragment resumes, or the !! throws. Clearing first
        // stops repeated resumes from duplicating rows, and the adapter sees the new content
        // because it wraps this same list.
        dataList.addAll(getParentActivity().selectModel!!.categoryList)
        buildList()

    }

    override fun updateEmptyView(emptyView: TextView) {
        // Disabled because sendRequest does nothing, so a refresh would have nothing to reload.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        emptyView.text = getString(R.string.str_no_categories)
    }


    override fun getEmptyText(): String {
        return ""
    }


    override fun onClick(v: View?) {
        // Row containers carry their LibraryCategoryModel as the tag, so the clicked view itself
        // identifies the category.
        if (v!!.id == R.id.itemContainer) {
            getParentActivity().attachLibraryItemFragment(v.tag as LibraryCategoryModel)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter makes the next view get a fresh one from buildList instead of one
        // bound to the old view.
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared reference is cleared only while it still points at this object, so a newer
        // instance is kept.
        if (obj === this) obj = null
    }

    override fun buildList() {
        // The adapter is created once per view and wraps dataList, so later calls only rebind it
        // to the view.
        if (adapter == null) {
            adapter = LibraryCategoryAdapter(dataList, requireContext(), this)
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).adapter = adapter

    }

    companion object {
        const val TAG = "LibraryCategoryListFragment"
        /**
         * Backing field for instance; it is public, so other code can also set or clear it
         * directly.
         */
        var obj: LibraryCategoryListFragment? = null
        /**
         * Returns one shared fragment per process, created lazily on first access and cleared
         * when that fragment is destroyed.
         */
        val instance: LibraryCategoryListFragment
            get() {
                if (obj == null) {
                    obj = LibraryCategoryListFragment()
                }
                return obj!!
            }
    }
}
