/*
 * Purchase request naming a product id, where `source` is optional and defaults to null.
 */
package com.selrotec.data.remote.sync

data class StoragePurchaseRequest(
    val productId: String,
    val source: String? = null
)
