/*
 * Pairs one roll UUID with its order UUID and canonical roll record.
 */
package com.selrotec.data.model

data class OrderRollUuidBatchItem(
    val orderUuid: String,
    val rollUuid: String,
    val roll: RollCanonicalRollDto,
)
