/*
 * Groups several roll UUIDs under one order UUID in a single batch request.
 */
package com.selrotec.data.model

data class OrderRollUuidBatchRequest(
    val orderUuid: String,
    val rollUuids: List<String>,
)
