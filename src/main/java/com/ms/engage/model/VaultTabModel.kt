/*
 * Pairs a fixed id with a name that can be changed.
 */
package com.ms.engage.model

data class VaultTabModel(val id: String, var name: String)
