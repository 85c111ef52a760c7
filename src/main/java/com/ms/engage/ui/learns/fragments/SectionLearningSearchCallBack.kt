package com.ms.engage.ui.learns.fragments

import com.ms.engage.ui.CallBack

/**
 * Search callback that forwards the query to the owning fragment's handleSearch().
 */
class SectionLearningSearchCallBack internal constructor(
    private val fragment: BaseSectionLearningFragment
) : CallBack {
    override fun search(searchKey: String) {
        // The query is passed through unchanged; trimming and filtering are left to handleSearch.
        fragment.handleSearch(searchKey)
    }
}
