/*
 * Identifies an SPU by id, with optional name and process.
 */
package com.selrotec.data.model

data class LabSpuSummaryDto(
    val id: String,
    val name: String? = null,
    val process: String? = null
)
