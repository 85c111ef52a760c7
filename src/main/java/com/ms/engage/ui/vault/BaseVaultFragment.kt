/*
 * Shows the items of one vault folder as a paged list with pull-to-refresh, reading them from
 * Cache.vaultFolderData under folderId. getInstance puts the folder id into the arguments.
 * onActivityCreated reads it back and wires up the list. onResume then calls setDataList, which
 * copies the cached items and either asks for page 1 or binds them to the adapter. setGotZero
 * marks that a request for this folder came back empty, which stops further automatic requests and
 * hides the load-more footer. The item menu has one download entry: it shares the local file if it
 * is already downloaded, and otherwise asks the adapter to save it.
 */
package com.ms.engage.ui.vault

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.VaultModel
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.recycler.OnLoadMoreListener

import kotlinx.android.synthetic.main.vault_fragment.*

import java.io.File
import java.util.ArrayList

class BaseVaultFragment : Fragment(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private var adapter: VaultAdapter? = null
    var dataList: ArrayList<VaultModel> = ArrayList()
    /**
     * When true, an empty list no longer triggers a request and hasMoreData returns false; only
     * onRefresh or setGotZero clear it.
     */
    var isGotZero: Boolean = false
    var folderId = ""
    internal var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()
    internal var menuItemClick: View.OnClickListener = object : View.OnClickListener {

        override fun onClick(v: View?) {
            if (bottomSheetMenu != null) {
                bottomSheetMenu!!.dismiss()
            }


            // Assumes the adapter already has a selected model, as set when the menu was opened
            // for a row.
            val path = adapter!!.selectModel!!.localPath
            val fileH = File(path)
            // A file that exists on disk but is not flagged as downloaded is saved again instead
            // of shared.
            if (fileH.exists() && adapter!!.selectModel!!.isDownloaded) {
                (activity as VaultActivity).shareFile(fileH)
            } else {
                adapter!!.handleSaveFile(false)
            }
        }
    }


    fun setDataList(fromReq: Boolean = false) {
        // Refills the list from the cache each time; a folder with no cache entry leaves it empty.
        dataList.clear()
        if (Cache.vaultFolderData[folderId] != null) {
            dataList.addAll(Cache.vaultFolderData[folderId]!!)
        }

        // An empty first load sends a request. An empty list that comes after a request, or after
        // a zero result, is bound as it is so the empty view shows and no request loop starts.
        if (dataList.isEmpty() && !fromReq && !isGotZero) {
            if (view != null) {
                progressBar.show()
            }
            sendRequest()
        } else {
            swipeRefreshLayout.isRefreshing = false
            progressBar.hide()
            if (adapter == null) {
                adapter = VaultAdapter(requireContext(), dataList, this, activity as VaultActivity, this)
                adapter!!.isFooter = hasMoreData()
                listView.adapter = adapter

            } else {
                adapter!!.listData = dataList
                adapter!!.isFooter = hasMoreData()
                adapter!!.notifyDataSetChanged()

            }
        }

    }


    private fun sendRequest() {
        RequestUtility.getVaultData(activity as VaultActivity, folderId, 1)

    }

    // Footer is shown while the last page may still be followed by more items (page size 10)
    private fun hasMoreData(): Boolean {
        // For example, 20 items gives true and 25 gives false; 0 gives false because of the size
        // check.
        return !isGotZero && dataList.size >= 10 && dataList.size % 10 == 0

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, requireContext())

        listView.layoutManager = LinearLayoutManager(requireContext())
        swipeRefreshLayout.setOnRefreshListener(this)
        listView.setEmptyView(emptyView)
        offline_empty_text_view.text = getString(R.string.str_no_data_available)
        if (arguments != null) {
            // Falls back to an empty id when the key is absent.
            folderId = requireArguments().getString("folderId", "")
        }

    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.menuIcon -> if (adapter != null) {
                val menuItems = ArrayList<MAMenuItem>()
                val downloadItem = MAMenuItem()
                downloadItem.setTittle(getString(R.string.str_download)).setCode(109)
                menuItems.add(downloadItem)

                bottomSheetMenu!!.menuItems = menuItems
                bottomSheetMenu!!.setListener(menuItemClick)
                bottomSheetMenu!!.setVault(adapter!!.selectModel)
                bottomSheetMenu!!.setStateExpanded(true)
                bottomSheetMenu!!.show(requireActivity().supportFragmentManager, "bottom")
                // Clears the row selection once the sheet closes, however it was dismissed.
                bottomSheetMenu!!.setDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(di: DialogInterface) {

                        if (adapter != null) {
                            adapter!!.selectedPos = -1
                        }
                    }
                })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.vault_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onLoadMore() {
        // Pages hold 10 items and start at 1. For example, 20 items loaded gives page 3. After a
        // partial last page such as 25 items no footer is shown, so no page is asked for.
        val page = dataList.size / 10 + 1
        RequestUtility.getVaultData(activity as VaultActivity, folderId, page)
    }

    override fun onRefresh() {
        // Resetting the flag lets the footer and automatic requests come back after a refresh.
        isGotZero = false
        sendRequest()
    }

    override fun onResume() {
        super.onResume()
        // setDataList touches views through synthetic accessors, so it only runs once the view
        // exists.
        if (view != null)
            setDataList()
    }

    fun setGotZero(gotZero: Boolean, folderId: String) {
        // Reads folderId from arguments first, so the comparison still works if onActivityCreated
        // has not run yet.
        if (arguments != null) {
            this.folderId = requireArguments().getString("folderId", "")
        }
        // The parameter shadows the field, so only a result for this fragment's own folder changes
        // the flag.
        if (folderId == this.folderId) {

            this.isGotZero = gotZero
        }
    }

    companion object {

        const val TAG = "BaseVaultFragment"

        fun getInstance(folderId: String): BaseVaultFragment {
            val fragment = BaseVaultFragment()
            val bundle = Bundle()
            bundle.putString("folderId", folderId)
            fragment.arguments = bundle
            return fragment
        }
    }


}
