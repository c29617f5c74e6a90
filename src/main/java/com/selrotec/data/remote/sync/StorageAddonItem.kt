/*
 * One storage add-on: only `id` is required, and `bytes` defaults to zero.
 */
package com.selrotec.data.remote.sync

data class StorageAddonItem(
    val id: String,
    val bytes: Long = 0L,
    val label: String? = null,
    val productId: String? = null,
    val createdAt: String? = null,
    val expiresAt: String? = null
)
