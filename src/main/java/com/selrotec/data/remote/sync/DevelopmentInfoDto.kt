/*
 * Holds optional film, process, notes and schedule text; each field defaults to null, so any can
 * be omitted.
 */
package com.selrotec.data.remote.sync

data class DevelopmentInfoDto(
    val filmInfo: String? = null,
    val process: String? = null,
    val notes: String? = null,
    val scheduledAt: String? = null
)
