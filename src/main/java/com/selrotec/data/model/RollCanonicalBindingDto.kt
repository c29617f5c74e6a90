package com.selrotec.data.model

// Canonical roll identity / binding model
data class RollCanonicalBindingDto(
    val id: String,
    val clientRollId: String,

    val orderId: String,
    val orderUuid: String? = null,
    val orderItemId: String,
    val rollIndex: Int,

    val rollUuid: String? = null,
    val rollSecret: String? = null,

    val version: Int,
    val updatedAt: String? = null
)
