package com.ms.engage.ui

/**
 * Receives the text of a search field once typing has paused (EditTextDebounce) or the search
 * query of a screen.
 */
interface CallBack {
    fun search(searchKey: String)
}
