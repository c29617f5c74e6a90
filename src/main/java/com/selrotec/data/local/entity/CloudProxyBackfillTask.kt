/*
 * An immutable record of one photo's cloud proxy backfill job: the source cloud key, the candidate
 * flags, retry bookkeeping, local file paths and timestamps.
 */
package com.selrotec.data.local.entity

/**
 * Only the identifiers and both candidate flags must be given. A new task starts with status
 * PENDING, zero attempts and nextAttemptAt 0, and both timestamps take the clock time at
 * construction. copy() keeps createdAt and updatedAt unless they are passed.
 */
data class CloudProxyBackfillTask(
    val photoId: String,
    val filmRollId: String,
    val sourceCloudKey: String,
    val status: String = "PENDING",
    val metadataCandidate: Boolean,
    val serverFallbackCandidate: Boolean,
    val serverSignalReason: String? = null,
    val sourceContentType: String? = null,
    val sourceFileName: String? = null,
    val fingerprintMimeType: String? = null,
    val expectedFileSize: Long? = null,
    val attemptCount: Int = 0,
    val nextAttemptAt: Long = 0L,
    val lastErrorType: String? = null,
    val lastErrorMessage: String? = null,
    val downloadedOriginalPath: String? = null,
    val generatedProxyPath: String? = null,
    val pendingThumbCloudKey: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
