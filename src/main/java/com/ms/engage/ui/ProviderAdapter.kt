/*
 * RecyclerView adapter that lists single sign-on providers from Cache.providerList, one
 * provider_item row per entry. Each row shows the provider's name and loads its icon from the
 * provider's icon URI. The SsoProvider is stored as the button's tag, so the one shared click
 * listener can tell which provider was tapped. A bundled failure image is chosen from the
 * provider's ssoKey. Count and bind both read the cache list directly, so the adapter must be
 * notified whenever that list changes.
 */
package com.ms.engage.ui

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.SsoProvider

class ProviderAdapter(val context: Context?,private val onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(itemData: SsoProvider?, onClickListener: View.OnClickListener) {
            // A null entry in the provider list throws here.
            itemView.findViewById<TextView>(R.id.providerBtnText).text = itemData!!.name
            itemView.findViewById<LinearLayout>(R.id.providerBtn).tag = itemData
            itemView.findViewById<LinearLayout>(R.id.providerBtn).setOnClickListener(onClickListener)
            itemView.findViewById<SimpleDraweeView>(R.id.providerIcon).setImageURI(itemData.icon)

            // Keys are matched exactly and case-sensitively; for example "Okta" gives
            // okta_provider_icon. Any unlisted key falls back to ma_provider_icon.
            val placeHolderImage = when (itemData.ssoKey) {
                "G" ->  R.drawable.g_provider_icon
                "Okta" ->  R.drawable.okta_provider_icon
                "ADFS" ->  R.drawable.adfs_provider_icon
                "M" -> R.drawable.office_provider_icon
                "OneLogin" -> R.drawable.one_login_provider
                "Centrify" -> R.drawable.centrify_login_provider
                "Ilantus" -> R.drawable.ilantus_login_provider
                "PingOne" -> R.drawable.pingone_login_provider
                "SecureAuth" -> R.drawable.secureauth_login_provider
                "Bitium" -> R.drawable.bitium_login_provider
                "Google Cloud Identity" -> R.drawable.google_cloud_identity_login_provider
                "Other SAML Providers" -> R.drawable.other_saml_providers_login_provider
                else -> R.drawable.ma_provider_icon
            }

            val hierarchy = itemView.findViewById<SimpleDraweeView>(R.id.providerIcon).hierarchy as GenericDraweeHierarchy
            // This bundled image appears only if loading the icon URI fails.
            hierarchy.setFailureImage(placeHolderImage)
            Log.d("TAG", "bind: "+itemData.icon)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.provider_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return Cache.providerList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(Cache.providerList[position],onClickListener)
    }
}
