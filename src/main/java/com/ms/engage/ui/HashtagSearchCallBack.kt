/*
 * Filters the hashtag fragment's adapter with a search key, shows the load-more footer only for an
 * empty key, and picks the empty-view message; any exception is printed and dropped.
 */
package com.ms.engage.ui

class HashtagSearchCallBack(private val fragment: MediaHashtagsFragment) : CallBack {
    override fun search(searchKey: String) {
        try {
            if (fragment.mediaHashtagAdapter != null) {
                fragment.mediaHashtagAdapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })
                // The footer returns only for an empty key with at least 50 rows; e.g. 60 rows
                // with key "ab" gives false.
                val ifGet = fragment.listData.size >= 50 && (searchKey.isEmpty())
                if (ifGet)
                    fragment.activity!!.runOnUiThread {
                        fragment.mediaHashtagAdapter!!.setFooter(true)
                        fragment.mediaHashtagAdapter!!.notifyDataSetChanged()
                    }
                else {
                    fragment.mediaHashtagAdapter!!.setFooter(ifGet)
                }

                if(searchKey.trim().isEmpty())
                    fragment.setEmptyView(false)
                else
                    fragment.setEmptyView(true)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
