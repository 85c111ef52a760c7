package com.ms.engage.ui.vault.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.VaultModel
import com.ms.engage.ui.vault.VaultActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * Vault search, shown over the folders while the header search is open. It filters the vault
 * items already loaded (every folder in Cache.vaultFolderData); with few local matches the adapter
 * asks the server (request 675, 10 per page), whose pages arrive in setServerData.
 */
class SearchVaultFragment : Fragment(), OnLoadMoreListener {

    private var adapter: SearchVaultAdapter? = null
    private val localData = ArrayList<VaultModel>()
    private val serverData = ArrayList<VaultModel>()
    private var serverQuery = ""
    private var serverPage = 1
    private var isGotZero = false

    private val parentActivity: VaultActivity
        get() = activity as VaultActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.search_vault_fragment, container, false)
    }

    /** Fills the list with every loaded vault item, without duplicates. */
    fun setDataList() {
        localData.clear()
        for (list in Cache.vaultFolderData.values)
            for (model in list)
                if (localData.none { it.id == model.id }) localData.add(model)
        val listView = requireView().findViewById<EmptyRecyclerView>(R.id.searchVaultList)
        listView.layoutManager = LinearLayoutManager(context)
        listView.setEmptyView(requireView().findViewById<TextView>(R.id.searchVaultEmpty))
        adapter = SearchVaultAdapter(requireContext(), parentActivity, ArrayList(localData), this)
        listView.adapter = adapter
        requireView().findViewById<TextView>(R.id.searchVaultEmpty).text =
            getString(R.string.uirest2_type_to_search) + " " + ConfigurationCache.VaultLabel
    }

    /** Local filtering as the query is typed; an empty query shows all loaded items again. */
    fun doFilter(query: String) {
        val current = adapter ?: return
        if (query.isEmpty()) {
            current.setData(ArrayList(localData))
            current.notifyDataSetChanged()
        }
        current.filter.filter(query)
    }

    /** The server is being asked. */
    fun changerSearchHint() {
        if (view != null)
            requireView().findViewById<TextView>(R.id.searchVaultEmpty).text = getString(R.string.uirest2_searching)
    }

    /** A page of server results for query: page 1 replaces the list, later pages add to it. */
    fun setServerData(list: ArrayList<VaultModel>, query: String, page: Int) {
        if (view == null) return
        if (page == 1 || query != serverQuery) serverData.clear()
        serverQuery = query
        serverPage = page
        serverData.addAll(list)
        isGotZero = list.size < 10
        adapter?.isFooter = !isGotZero
        adapter?.setData(ArrayList(serverData))
        adapter?.notifyDataSetChanged()
        requireView().findViewById<TextView>(R.id.searchVaultEmpty).text = getString(R.string.str_no_data_available)
    }

    override fun onLoadMore() {
        if (!isGotZero && serverQuery.isNotEmpty())
            RequestUtility.searchVault(parentActivity, serverQuery, serverPage + 1)
    }
}
