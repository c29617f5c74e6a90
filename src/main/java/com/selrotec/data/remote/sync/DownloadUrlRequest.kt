package com.selrotec.data.remote.sync

/**
 * Only cloudKeys is required; every other field defaults to null.
 */
data class DownloadUrlRequest(
    val cloudKeys: List<String>,
    val photoId: String? = null,
    val thumbWidth: Int? = null,
    val thumbFormat: String? = null,
    val prefer: String? = null,
    /** Which file to sign: "original" for the uploaded original. */
    val variant: String? = null
)
