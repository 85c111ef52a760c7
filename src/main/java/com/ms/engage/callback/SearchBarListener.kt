/*
 * Callbacks for toggling search UI, giving hint text, filtering queries and searching on the
 * server.
 */
package com.ms.engage.callback

interface SearchBarListener {
    fun isSearchUIEnable(isVisible: Boolean)
    fun getHintText(): String
    fun filterQuery(searchQuery: String)
    fun searchOnServer(query: String)
}
