package com.selrotec.data.model

/**
 * Binds a local roll to its slot in an order. Lazy binds name the roll by uuid with the order's
 * sync secret and line id; a bind by secret names the roll id, the order route and the item id.
 * Fields left null are not sent.
 */
data class BindRollCanonicalRequest(
    val rollUuid: String? = null,
    val secret: String? = null,
    val lineId: String? = null,
    val rollId: String? = null,
    val orderRoute: String? = null,
    val orderItemId: String? = null,
    val rollIndex: Int? = null,
    val modelId: String? = null,
    val filmModelId: String? = null,
    val developmentFilmInfo: String? = null,
    val developmentProcess: String? = null,
)
