/*
 * Shows the cached vault folder list in a vertical list, using the shared vault fragment layout
 * with pull-to-refresh turned off. The layout is inflated in onCreateView, and the list's layout
 * manager, empty view and empty text are set up once the activity is created. A fresh adapter over
 * Cache.vaultFolder is built on every resume, so the list shows the cache as it is each time the
 * screen returns.
 */
package com.ms.engage.ui.vault

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R

import kotlinx.android.synthetic.main.vault_fragment.*

class VaultFolderFragment : Fragment() {

    private var adapter: VaultFolderAdapter? = null

    companion object {
        const val TAG = "VaultFolderFragment"

        fun getInstance(): VaultFolderFragment {
            return VaultFolderFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {

            // The adapter gets this fragment and the host activity cast to VaultActivity, so this
            // fragment must be hosted by VaultActivity or the cast throws.
            adapter = VaultFolderAdapter(requireContext(), Cache.vaultFolder, this, activity as VaultActivity, this)
            listView.adapter = adapter
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        swipeRefreshLayout.isEnabled = false

        listView.layoutManager = LinearLayoutManager(requireContext())
        listView.setEmptyView(emptyView)
        offline_empty_text_view.text = getString(R.string.str_no_data_available)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.vault_fragment, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
