/*
 * Has the same fields as a batch item: one order UUID, one roll UUID and one roll.
 */
package com.selrotec.data.model

data class OrderRollUuidSingleResponse(
    val orderUuid: String,
    val rollUuid: String,
    val roll: RollCanonicalRollDto,
)
