/*
 * Pairs a roll binding with its roll as one batch item.
 */
package com.selrotec.data.model

data class RollCanonicalBatchItemDto(
    val binding: RollCanonicalBindingDto,
    val roll: RollCanonicalRollDto
)
