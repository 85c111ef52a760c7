/*
 * Lists vault folders by name in a RecyclerView; tapping a row passes its VaultTabModel to
 * VaultActivity.openFolderActivity.
 */
package com.ms.engage.ui.vault

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.VaultTabModel
import java.util.ArrayList

class VaultFolderAdapter(val requireContext: Context, private val vaultFolderData: ArrayList<VaultTabModel>, val vaultFolderFragment: VaultFolderFragment, val vaultActivity: VaultActivity, val vaultFolderFragment1: VaultFolderFragment) :
    RecyclerView.Adapter<VaultFolderAdapter.VaultFolderHolder>() {
    override fun getItemCount(): Int {
        return vaultFolderData.size
    }

    override fun onBindViewHolder(holder: VaultFolderHolder, position: Int) {
        val item= vaultFolderData.get(position)
        holder.itemView.findViewById<TextView>(R.id.folderName).text=item.name
        // The click listener is set again on every bind, so a recycled holder opens the folder it
        // currently shows.
        holder.itemView.setOnClickListener{
            vaultActivity.openFolderActivity(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VaultFolderHolder {
        return VaultFolderHolder(LayoutInflater.from(requireContext).inflate(R.layout.vault_folder_item, parent, false))

    }

    /**
     * Keeps no view references; the folder name view is found by id at bind time.
     */
    inner class VaultFolderHolder(it: View) : RecyclerView.ViewHolder(it)
}
