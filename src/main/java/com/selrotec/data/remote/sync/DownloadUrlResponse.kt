/*
 * Wraps the list of per-key download URL results returned together in one reply.
 */
package com.selrotec.data.remote.sync

data class DownloadUrlResponse(
    val downloadUrls: List<DownloadUrlResult>
)
