/*
 * Read-only record holding a provider's ssoKey, url, name and icon; its fields cannot be
 * reassigned.
 */
package com.ms.engage.model

data class SsoProvider(
    val ssoKey: String,
    val url: String,
    val name: String,
    val icon: String
)
