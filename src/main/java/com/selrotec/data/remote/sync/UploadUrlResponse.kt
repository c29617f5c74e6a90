/*
 * Pairs a list of per-photo results with one quota object that cannot be null.
 */
package com.selrotec.data.remote.sync

data class UploadUrlResponse(
    val results: List<UploadUrlResult>,
    val quota: QuotaInfoWithRemaining
)
