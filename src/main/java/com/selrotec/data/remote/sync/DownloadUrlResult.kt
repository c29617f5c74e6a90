/*
 * Describes the outcome for one cloud key, with optional thumbnail, format and candidate flags.
 */
package com.selrotec.data.remote.sync

/**
 * The url has no default and may be null, so callers must handle a missing link; expiresIn falls
 * back to 3600.
 */
data class DownloadUrlResult(
    val cloudKey: String,
    val photoId: String? = null,
    val url: String?,
    val thumbCloudKey: String? = null,
    val metadataCandidate: Boolean? = null,
    val serverFallbackCandidate: Boolean? = null,
    val needsThumbBackfill: Boolean? = null,
    val reason: String? = null,
    val contentType: String? = null,
    val imageFormat: String? = null,
    val processVersion: Int? = null,
    val expiresIn: Int = 3600
)
