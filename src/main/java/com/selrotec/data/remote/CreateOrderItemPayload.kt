package com.selrotec.data.remote

/** One group of rolls in a development order: its name, process text and roll count. */
data class CreateOrderItemPayload(
    val itemName: String,
    val description: String,
    val rollCount: Int,
    val spuSkuId: String? = null,
    val modelId: String? = null,
)
