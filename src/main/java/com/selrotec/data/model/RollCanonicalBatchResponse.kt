/*
 * Wraps batch roll items in a string-keyed map that defaults to empty when omitted.
 */
package com.selrotec.data.model

data class RollCanonicalBatchResponse(
    val data: Map<String, RollCanonicalBatchItemDto> = emptyMap()
)
