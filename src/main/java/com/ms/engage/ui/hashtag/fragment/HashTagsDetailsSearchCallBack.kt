/*
 * Applies a search key to the details fragment's hashtag adapter filter, then sets the list footer
 * flag and the empty-text state from that key.
 */
package com.ms.engage.ui.hashtag.fragment

import com.ms.engage.ui.CallBack

class HashTagsDetailsSearchCallBack(private val detailsFragment: HashTagsDetailsFragment) : CallBack {

    override fun search(searchKey: String) {
        try {
            // With no adapter yet, nothing happens; any exception inside is caught and printed.
            if (detailsFragment.hashTagListAdapter != null) {
                detailsFragment.hashTagListAdapter!!.filter!!.filter(searchKey.trim{ it <= ' ' })

                // The footer appears only for an unfiltered list of at least 50 items, e.g. 60
                // items with "" gives true, and 60 items with "ab" gives false.
                val showFooter = detailsFragment.listData.size >= 50 && searchKey.isEmpty()

                // Turning the footer on also redraws the list on the UI thread, while turning it
                // off only sets the flag here.
                if (showFooter) {
                    detailsFragment.activity!!.runOnUiThread {
                        detailsFragment.hashTagListAdapter!!.isFooter = showFooter
                        detailsFragment.hashTagListAdapter!!.notifyDataSetChanged()
                    }
                } else {
                    detailsFragment.hashTagListAdapter!!.isFooter = showFooter
                }

                // A blank key after trimming counts as no search.
                if (searchKey.trim().isEmpty())
                    detailsFragment.updateEmptyText(false)
                else {
                    detailsFragment.updateEmptyText(true)
                }

            }
        }catch (ex: java.lang.Exception){
            ex.printStackTrace()
        }
    }
}
