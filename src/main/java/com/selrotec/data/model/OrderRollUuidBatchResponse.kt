/*
 * Holds batch items keyed by string; the map is empty unless one is supplied.
 */
package com.selrotec.data.model

data class OrderRollUuidBatchResponse(
    val data: Map<String, OrderRollUuidBatchItem> = emptyMap(),
)
