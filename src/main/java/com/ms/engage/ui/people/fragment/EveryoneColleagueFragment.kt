/*
 * Shows the everyone colleague list from either the full cache or the location-based cache,
 * depending on whether any locations are selected. setListData copies the chosen cache into
 * userData and then either starts the first request or builds the list. onLoadMore pages further,
 * using the current cache size as the offset.
 */
package com.ms.engage.ui.people.fragment

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.collection.MModelVector

class EveryoneColleagueFragment : BaseColleaguesFragment() {
    override fun setListData(showList: Boolean) {
        userData.clear()
        // No selected locations means the full list; any selection switches to the location cache.
        val tempUserData: MModelVector<EngageUser> = if (Cache.selectedLocations.isEmpty()) {
            MAColleaguesCache.everyone
        } else {
            MAColleaguesCache.locationBaseEveryone
        }
        userData.addAll(tempUserData)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // Fetches only when nothing is cached, showList is false and the shared flag is not 1;
        // otherwise whatever is cached is shown, even an empty list.
        if (userData.isEmpty() && !showList && Cache.everyonePplReqSend != 1) {

            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE

            sendRequest()

        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }

        // Runs after either branch, so with the flag at 1 and no locations the spinner reappears
        // over a built list.
        if (Cache.everyonePplReqSend == 1 && Cache.selectedLocations.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
        }
    }

    override fun sendRequest() {
        if (view != null) {
            // The first page asks for 1000 users from offset 0, passing any selected locations.
            RequestUtility.sendEveryoneRequest(parentActivity, "1000", "0", Cache.selectedLocations)
            isReqSend = true
        }
    }

    override fun onLoadMore() {
        val filter = parentActivity.findViewById<EditText>(R.id.filter_edit_text)
        val text = filter.text
        val length: Int = text.length

        // Paging is skipped while the filter box has text or a request is marked as sent.
        if (length == 0 && !isReqSend) {

            if (Engage.isOfficeLocation && Cache.selectedLocations.size > 0 && MAColleaguesCache.locationBaseEveryone.isNotEmpty()) {
                // The offset is the count already cached, so with 1000 users loaded the next call
                // asks for 200 from offset 1000.
                RequestUtility.sendEveryoneRequest(parentActivity, "200", "${MAColleaguesCache.locationBaseEveryone.size}", Cache.selectedLocations)
            } else {
                if (MAColleaguesCache.everyone.isNotEmpty()) {

                    RequestUtility.sendEveryoneRequest(parentActivity, "200", "${MAColleaguesCache.everyone.size}", Cache.selectedLocations)
                }
            }
            isReqSend = true
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
