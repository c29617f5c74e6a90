package com.selrotec.data.remote.sync

/**
 * Sync response envelope for the Home cameras document.
 */
data class HomeCamerasSyncEnvelope(
    val payload: HomeCamerasSyncPayload? = null,
    val updatedAt: String? = null,
    val sourceVersion: Int? = null,
)
