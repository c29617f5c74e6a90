/*
 * Describes an add-on with an expiry; absent fields fall back to empty strings or zero bytes.
 */
package com.selrotec.data.remote.sync

data class ExpiringSoonAddon(
    val id: String = "",
    val label: String? = null,
    val bytes: Long = 0,
    val expiresAt: String = ""
)
