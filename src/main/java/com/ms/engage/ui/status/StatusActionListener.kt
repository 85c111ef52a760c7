/*
 * Callbacks for choosing a custom status or deleting one at an index.
 */
package com.ms.engage.ui.status

import com.ms.engage.model.CustomStatusModel

interface StatusActionListener {
    fun handleClick(customStatus: CustomStatusModel)
    fun deleteStatus(customStatus: CustomStatusModel, index: Int)
}
