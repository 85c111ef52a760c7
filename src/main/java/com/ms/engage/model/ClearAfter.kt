/*
 * Mutable triple of an integer key, an integer position and a name.
 */
package com.ms.engage.model

data class ClearAfter(var key: Int, var position: Int, var name: String)
