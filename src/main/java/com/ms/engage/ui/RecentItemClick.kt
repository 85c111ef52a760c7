/*
 * Callback contract for handing a recent search key to whatever runs the search.
 */
package com.ms.engage.ui

interface RecentItemClick {
    fun searchItem(searchKey: String)
}
