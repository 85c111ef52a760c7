/*
 * Inflates a list layout and fills it with a ProviderAdapter that gets this fragment as its click
 * listener. Taps arrive in onClick with the provider on the view's tag, and that provider's URL
 * and key go to the hosting SSOAppsWebView.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.R
import com.ms.engage.model.SsoProvider

/**
 * Lists the sign-on providers of the domain (Cache.providerList) inside SSOAppsWebView; a tap opens
 * that provider's page in the web view.
 */
class LoginProvider : Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.login_provider_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.providerList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = ProviderAdapter(context, this)
    }

    override fun onClick(v: View) {
        // Views without an SsoProvider tag are ignored, and nothing happens when the fragment is
        // detached or hosted by another activity.
        val provider = v.tag as? SsoProvider ?: return
        (activity as? SSOAppsWebView)?.openProviderUrl(provider.url, provider.ssoKey)
    }

    companion object {
        @JvmField
        val TAG: String = "LoginProvider"
    }
}
