/*
 * Pairs a required success flag with a binding and a roll record, none optional.
 */
package com.selrotec.data.model

data class RollCanonicalBindResponse(
    val ok: Boolean,
    val binding: RollCanonicalBindingDto,
    val roll: RollCanonicalRollDto
)
