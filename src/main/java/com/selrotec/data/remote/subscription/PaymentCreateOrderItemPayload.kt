/*
 * Describes one order line: film info, process, roll count, and optional SKU and model ids.
 */
package com.selrotec.data.remote.subscription

data class PaymentCreateOrderItemPayload(
    val filmInfo: String,
    val process: String,
    val rollCount: Int,
    val skuId: String? = null,
    val filmModelId: String? = null,
)
