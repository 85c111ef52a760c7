/*
 * Base for a fragment that lists feed tab names from configurationItems in a shared list layout.
 * Subclasses supply setHeaderLabel and setListData. onActivityCreated sets up the list's layout
 * manager and empty view before the first setListData, and onResume calls setListData again
 * whenever the view exists. buildAdapter binds the list to a single FeedConfigurationAdapter, and
 * updateEmpty hides the header once that adapter has no items.
 */
package com.ms.engage.ui.feed.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

abstract class BaseFeedConfigFragment : Fragment() {
    var configurationItems: ArrayList<String> = ArrayList()
    private lateinit var adapter: FeedConfigurationAdapter
    var parentActivity: FeedTabConfigurationScreen? = null

    fun buildAdapter() {

            // The adapter is built once and keeps a reference to configurationItems, so later
            // calls refresh it and attach it to a recreated list view; replacing the list object
            // would leave the adapter showing the old one.
            if (!::adapter.isInitialized) {
                // The host activity must implement UpdateCount, or this cast throws.
                adapter = FeedConfigurationAdapter(requireContext(), configurationItems, activity as UpdateCount)
                // On a primary list the row menu offers a move to the secondary tab, and on a
                // secondary list the reverse.
                adapter.isPrimary = this is PrimaryConfigurationFragment
                requireView().findViewById<EmptyRecyclerView>(R.id.configList)!!.adapter = adapter
            } else {
                val configList = requireView().findViewById<EmptyRecyclerView>(R.id.configList)!!
                if (configList.adapter !== adapter) {
                    configList.adapter = adapter
                }
                adapter.notifyDataSetChanged()
            }

    }

    /**
     * Reports whether the host's header bar is showing its progress loader, and stores the host in
     * parentActivity as a side effect. Any other kind of host yields false.
     */
    fun isRequestProcessing():Boolean{
        if(activity is FeedTabConfigurationScreen) {
            parentActivity  = activity as FeedTabConfigurationScreen
            return parentActivity!!.getHeaderBar().isShowingProgressLoaderInUI
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHeaderLabel()
        requireView().findViewById<EmptyRecyclerView>(R.id.configList)!!.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<EmptyRecyclerView>(R.id.configList)!!.setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        setListData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.feed_config_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {
            setListData()
        }
    }

    abstract fun setHeaderLabel()
    abstract fun setListData()

    fun updateEmpty() {
        // Before buildAdapter has run there is no adapter, so the header stays shown.
        if ((::adapter.isInitialized) && (adapter.itemCount == 0)) {
           requireView().findViewById<TextView>(R.id.headerTxt).hide()
        } else {
            requireView().findViewById<TextView>(R.id.headerTxt).show()
        }
    }
}
