/*
 * Holds a status string, confirmed and rolled-back counts that default to zero, and a required
 * quota object.
 */
package com.selrotec.data.remote.sync

data class UploadConfirmResponse(
    val status: String,
    val confirmed: Int = 0,
    val rolledBack: Int = 0,
    val quota: QuotaInfo
)
